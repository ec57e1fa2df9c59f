package com.welvotor.data.file;

import com.welvotor.phoenix.util.FileConversionRule;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Node;

/**
 * Conversion rule that turns off every VoIP number whose service provider is "SP_TS" and moves it
 * to "SP_1".
 */
public class DisableMultiBranchVoIPNumbers implements FileConversionRule {
    
    private boolean isMultiBranch(String type){
        return type.equals("SP_TS");
    }

    @Override
    public void applyRule(Document sourceDoc, Document targetDoc) {
        List<Node> nodes = targetDoc.selectNodes("/db/VoIP/number/box/serviceProvider");
        for(Node node : nodes){
            String typeStr = node.getText();

            if(isMultiBranch(typeStr)){
                String activePath = node.getUniquePath();
                // Relies on "enabled" being a sibling of "serviceProvider" under the same box; if
                // that node is missing, setText throws NullPointerException.
                activePath = activePath.replace("serviceProvider", "enabled");

                Node activeNode = targetDoc.selectSingleNode(activePath);
                activeNode.setText("0");
                node.setText("SP_1");
            }
        }
    }
}
