/*
 * Reads and writes a fixed table of stored email addresses, each entry holding a label, an address
 * and an attachment type under an index-based path. fetchModel replaces the list contents with 255
 * entries, ids 1 to 255, then loads each one and registers its change listeners. saveModel writes
 * every entry in the list back, using its id as the path index.
 */
package com.welvotor.phoenix.common.loaders;

import com.welvotor.phoenix.common.model.Email;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.data.accesstypes.EnumDataAccessType;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;

import java.text.MessageFormat;
import java.util.List;

public class EmailLoader extends AbstractModelLoader<List<Email>> {
    
    private DataAccessProperties[] accessProperties = new DataAccessProperties[] {
            new DataAccessProperties("label", new MessageFormat(
                    "/db/System/emailAddress[{0}]/label"), DataAccessType.STRING),
            new DataAccessProperties("emailAddress", new MessageFormat(
                    "/db/System/emailAddress[{0}]/email"), DataAccessType.STRING),
            new DataAccessProperties("attachmentType", new MessageFormat(
                    "/db/System/emailAddress[{0}]/attachmentType"),
                    new EnumDataAccessType(Email.AttachmentType.class)),
    };
    
    @Override
    public void fetchModel(List<Email> emailAddresses) throws TSDataAccessException {
        emailAddresses.clear();
        // The loop stops before 256, so there are 255 entries and index 0 is never used.
        for (int ix = 1; ix < 256; ix++) {
            emailAddresses.add(new Email(ix));
        }
        
        for (Email email : emailAddresses) {
            loadModelObject(accessProperties, email, email.getId());
            // Listen for changes to each of the email's stored properties.
            for (DataAccessProperties prop : accessProperties) {
                addPropertyChangeListener(email, prop.getSavePath(
                        email.getId()), prop.getField(), prop.getAccessType());
            }
        }
    }

    @Override
    public void saveModel(List<Email> emailAddresses) throws TSDataAccessException {
        // Each email's id selects the path index, the same one used when loading.
        for (Email email : emailAddresses) {
            saveModelObject(accessProperties, email, email.getId());
        }
    }

}
