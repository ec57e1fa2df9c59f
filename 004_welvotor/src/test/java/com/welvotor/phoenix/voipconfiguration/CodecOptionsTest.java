package com.welvotor.phoenix.voipconfiguration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welvotor.phoenix.ProgramContext;
import com.welvotor.phoenix.commands.fileMenu.newTemplate.UnitType;
import com.welvotor.phoenix.common.model.ServiceProviderEnum;
import com.welvotor.phoenix.data.CommunicationManager;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

/** VoIP Configuration > a provider > Codec Options on a file made by File > New Template...: the dialog opens on the provider's codecs. */
class CodecOptionsTest {

	@Test
	void codecOptionsListsEachProvidersCodecsFromANewTemplate(@TempDir Path dir) throws Exception {
		ApplicationContext context = ProgramContext.load();
		CommunicationManager communicationManager = context.getBean("communicationManager", CommunicationManager.class);
		assertTrue(communicationManager.connect(ProgramContext.newTemplate(context, dir.resolve("a.tsd").toFile(), UnitType.HW_488vs)));
		communicationManager.getDataManager().openSession();
		try {
			context.getBean("voipConfigLoader", VoIPConfigurationLoader.class).load(new VoIPConfiguration());
			for (ServiceProviderEnum provider : ServiceProviderEnum.values()) {
				assertEquals(Arrays.asList(ServiceProviderEnum.ALL_CODECS), new CodecDialog(provider, "US", "EN").getCodecs(), provider.name());
			}
		} finally {
			communicationManager.disconnect();
		}
	}
}
