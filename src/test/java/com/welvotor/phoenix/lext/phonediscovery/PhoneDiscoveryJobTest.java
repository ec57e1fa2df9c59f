package com.welvotor.phoenix.lext.phonediscovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.comm.api.TSSystemsManagerImpl;
import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.NewTemplateCommand;
import com.welvotor.phoenix.data.CommunicationManager;
import com.welvotor.phoenix.lext.Extension;
import com.welvotor.phoenix.lext.ExtensionPageLoader;
import com.welvotor.phoenix.model.ChangeDetails;
import com.welvotor.phoenix.model.ChangeModel;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.binding.form.FormModel;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.richclient.form.FormModelHelper;

/** Extensions > an IP extension > Select... on the stand-in unit: a phone it discovered is picked, saved, read back. */
class PhoneDiscoveryJobTest {

	private static final int PORT = 9411;

	@TempDir
	Path dir;

	@Test
	void aDiscoveredPhonePickedForAnIPExtensionIsSavedToTheUnit() throws Exception {
		ClassPathXmlApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		// the unit serves a new template with extension 102 a 480i phone, and three phones it discovered, one 102's
		Document config = new SAXReader().read(new File(NewTemplateCommand.NEW_TEMPLATE_FILE));
		config.selectSingleNode("/db/localVM[@id='2']/box[@id='1']/activationType").setText("LEXT_ENABLED_VMTYPE_VM");
		String ext = "/db/localExt[@id='2']/box[@id='1']/";
		config.selectSingleNode(ext + "displayName").setText("102");
		config.selectSingleNode(ext + "phoneType").setText("AASTRA-480I");
		config.selectSingleNode(ext + "macAddress").setText("00085D000001");
		String[] phones = { "00085D1A2B3C", "AASTRA-480I", "00085D708192", "AASTRA-9133I", "00085D000001", "AASTRA-480I" };
		for (int i = 0; i < phones.length; i++) {
			// Phones holds MAC and type pairs: an even index is a macAddress and an odd one a
			// phoneType, in entry i / 2 + 1. For example, i = 3 sets entry 2's phoneType to
			// AASTRA-9133I.
			config.selectSingleNode("/db/discoveredPhones/entry[@id='" + (i / 2 + 1) + "']/" + (i % 2 == 0 ? "macAddress" : "phoneType")).setText(phones[i]);
		}
		File file = dir.resolve("unit.tsd").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			new XMLWriter(out).write(config);
		}
		// The unit reads its configuration from this file and listens on PORT once the properties
		// are set, so they must be set before connect.
		System.setProperty(TSSystemsManagerImpl.CONFIG_PROPERTY, file.getPath());
		System.setProperty(TSSystemsManagerImpl.PORT_PROPERTY, String.valueOf(PORT));
		assertTrue(communicationManager.connect("127.0.0.1", PORT));
		communicationManager.getDataManager().openSession();
		// the Extensions view's extension 102 in its form; Select... loads the unit's phones
		ExtensionPageLoader extensions = context.getBean("extensionLoader", ExtensionPageLoader.class);
		ObjectListHolder<Extension> list = new ObjectListHolder<Extension>();
		extensions.load(list);
		// Index 1 is the second extension, which the assertion below shows to be 102, since its
		// MAC matches the first discovered 480i.
		Extension extension = list.getList().get(1);
		extensions.fetchDetail(extension);
		FormModel form = FormModelHelper.createFormModel(extension);
		PhoneDiscoveryDialog dialog = new PhoneDiscoveryDialog(form, false);
		dialog.getLoader().load(dialog.getModelObject());
		dialog.postLoad();
		Map<String, String> shown = new TreeMap<String, String>();
		for (DiscoveredPhone phone : dialog.getModelObject().getList()) {
			shown.put(phone.getMacAddress(), phone.getPhoneModel() + " " + phone.getDisplayName());
		}
		// The TreeMap orders by MAC. Only the phone whose MAC matches 102 shows a display name,
		// and the types appear as enum names, such as AASTRA_480I for AASTRA-480I.
		assertEquals("{00085D000001=AASTRA_480I 102, 00085D1A2B3C=AASTRA_480I , 00085D708192=AASTRA_9133I }", shown.toString());
		// Remove forgets a phone; the free 480i is picked, OK, then File > Save
		dialog.getLoader().removeEntryByMAC("00085D708192");
		// Removal goes through the loader, so the list is loaded again to show that two phones
		// remain.
		dialog.getLoader().load(dialog.getModelObject());
		assertEquals(2, dialog.getModelObject().getList().size());
		// Putting the phone under "selected" in the value map stands for the user's pick, which
		// onFinish then copies into the extension's form.
		dialog.getModelObject().getValueMap().put("selected", dialog.getModelObject().getList().stream()
				.filter(phone -> phone.getMacAddress().equals("00085D1A2B3C")).findFirst().get());
		dialog.onFinish();
		form.commit();
		// Only the field named in the change is saved, so the change set lists
		// ipExtensionDetails.macAddress against the extension's own change-set index.
		ChangeModel change = new ChangeModel(extension.getChangeSetProviderIndex());
		change.setModel(extension);
		change.addField("ipExtensionDetails.macAddress");
		ChangeDetails changes = new ChangeDetails();
		changes.add(change);
		extensions.save(() -> changes);
		communicationManager.getDataManager().commit();
		// Reads the unit directly after commit; localExt[2]/box[1] is positional, and matches
		// extension id 2 on box 1 in this template.
		assertEquals("00085D1A2B3C", communicationManager.getConnectedSystem().get("/db/localExt[2]/box[1]/macAddress").get("value"));
		communicationManager.disconnect();
	}
}
