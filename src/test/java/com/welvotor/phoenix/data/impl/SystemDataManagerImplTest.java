package com.welvotor.phoenix.data.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystem;
import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.data.TSDataAccessException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SystemDataManagerImplTest {

	/**
	 * Static because the static helper connect writes its configuration files here.
	 */
	@TempDir
	static Path dir;

	@BeforeAll
	static void loadSchema() {
		// Loads the schema once, before any manager is created.
		new QueryUtil().setSchemaFile("/schema/test-schema.xml");
	}

	/** A manager on a stand-in unit serving a configuration of its own, on this machine. */
	private static SystemDataManagerImpl connect(String name) throws Exception {
		// Each caller passes its own name, so each test gets its own configuration file. Both
		// tests still use port 9393, and each call resets the two properties before detecting.
		Path config = dir.resolve(name + ".xml");
		Files.write(config, ("<db><System><name>Office</name><time><dateAndTime/></time></System>"
				+ "<localExt id=\"1\"><firstName>Ann</firstName></localExt></db>").getBytes(StandardCharsets.UTF_8));
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, config.toString());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, "9393");
		TSSystem system = TSSystemsManagerImpl.getSystemsManager().explicitDetect("127.0.0.1", 9393);
		assertNotNull(system);
		system.connect();
		// Credentials are set and the session opened before the manager is returned, so callers
		// can call get and set at once.
		SystemDataManagerImpl manager = new SystemDataManagerImpl(system, null);
		manager.setCredentials(null, null);
		manager.openSession();
		return manager;
	}

	@Test
	void cachedDirtyAndCommittedValues() throws Exception {
		SystemDataManagerImpl manager = connect("unit1");
		// A second handle on the same unit reads its data directly, bypassing the manager's cache
		// and dirty values.
		TSSystem unit = TSSystemsManagerImpl.getSystemsManager().explicitDetect("127.0.0.1", 9393);
		unit.connect();
		assertEquals("Ann", manager.get("/db/localExt[1]/firstName"));
		assertEquals("Office", manager.get("/db/System/name"));

		manager.set("/db/localExt[1]/firstName", "Eve");
		assertTrue(manager.isDirty("/db/localExt[1]/firstName"));
		assertEquals("Eve", manager.get("/db/localExt[1]/firstName"));
		// Before commit the unit still holds Ann, while the manager already returns Eve.
		assertEquals("Ann", unit.get("/db/localExt[1]/firstName").get("value"));

		manager.commit();
		assertFalse(manager.isDirty());
		assertEquals("Eve", unit.get("/db/localExt[1]/firstName").get("value"));

		// later changes on the unit are not seen through the cache until a reload
		unit.set("/db/System/name", java.util.Map.of("value", "Shop"));
		assertEquals("Office", manager.get("/db/System/name"));
		manager.reload();
		assertEquals("Shop", manager.get("/db/System/name"));
		manager.closeSession(false);
	}

	@Test
	void unknownPathAndNullValueFail() throws Exception {
		SystemDataManagerImpl manager = connect("unit2");
		TSDataAccessException e = assertThrows(TSDataAccessException.class, () -> manager.get("/db/System/missing"));
		assertNotNull(e.getMessage());
		// The value is null, so set fails, and the isDirty check confirms that the failed set left
		// nothing pending.
		assertThrows(TSDataAccessException.class, () -> manager.set(new DataEntry("/db/System/name", null)));
		assertFalse(manager.isDirty());
		manager.closeSession(false);
	}
}
