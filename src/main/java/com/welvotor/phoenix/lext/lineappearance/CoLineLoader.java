/*
 * Builds and refreshes the list of analog trunk lines. On the first fetch of an empty list, it
 * creates one CoLine for each analog trunk of each active box. Every fetch then reads each line's
 * active flag and number from the data store. Saving writes nothing.
 */
package com.welvotor.phoenix.lext.lineappearance;

import com.welvotor.phoenix.common.model.TSBox;
import com.welvotor.phoenix.common.model.TSProperties;
import com.welvotor.phoenix.data.DataAccessType;
import com.welvotor.phoenix.data.TSDataAccessException;
import com.welvotor.phoenix.loaders.AbstractModelLoader;
import com.welvotor.phoenix.loaders.DataAccessProperties;
import com.welvotor.phoenix.loaders.TSPropertiesLoader;
import com.welvotor.phoenix.model.ObjectListHolder;

import java.util.List;

class CoLineLoader extends AbstractModelLoader<ObjectListHolder<CoLine>>{
    private final DataAccessProperties[] accessProperties = {
        new DataAccessProperties("active", "/db/PSTN[{1}]/box[{0}]/dist[1]/active", DataAccessType.BOOLEAN),
        new DataAccessProperties("number", "/db/PSTN[{1}]/box[{0}]/dist[1]/number", DataAccessType.STRING),
    };



    @Override
    protected void fetchModel(ObjectListHolder<CoLine> model) throws TSDataAccessException {
        // Only an empty list is populated, so a list that already holds lines keeps its members
        // and is only refreshed.
        if(model.getList().isEmpty())
            initializeModel(model);

        for(CoLine coLine : model.getList())
            loadModelObject(accessProperties, coLine, coLine.getBoxId(), coLine.getLineId());
    }

    private void initializeModel( ObjectListHolder<CoLine> model ) throws TSDataAccessException {
        TSProperties tsProperties = TSPropertiesLoader.getSystemProperties(getCommunicationManager());
        List<TSBox> boxes = tsProperties.getActiveBoxes();
        for (TSBox box : boxes) {
            int boxId = box.getId();
            for ( int lineId = 1; lineId < box.getAnalogTrunks() + 1; lineId++ ) {
                CoLine coLine = new CoLine();
                coLine.setBoxId( boxId );
                coLine.setLineId( lineId );
                model.getList().add( coLine );
            }
        }
    }

    @Override
    protected void saveModel(ObjectListHolder<CoLine> model) throws TSDataAccessException {
    }
}
