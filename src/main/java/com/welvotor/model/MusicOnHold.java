/*
 * Lists the music-on-hold file entries under "/db/musicOnHold/files/entry", each built by
 * ModelHelper as a MusicOnHoldFile.
 */
package com.welvotor.model;

import com.welvotor.model.util.ModelHelper;

import java.util.List;

public class MusicOnHold {

	private final List<MusicOnHoldFile> files;

	public MusicOnHold(Context context) {
		files = ModelHelper.createList(context, "/db/musicOnHold/files/entry",
				MusicOnHoldFile.class);
	}

	public List<MusicOnHoldFile> getFiles() {
		return files;
	}

}
