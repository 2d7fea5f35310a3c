/*
 * Pulls the main-stage JSON node out of an API response, converts it to a MainStageAlert with the
 * caller's Jackson mapper, and passes the result to the Model singleton. A missing node is passed
 * on as a null alert.
 */
package com.daltaro.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Model;
import com.daltaro.net.ApiResponse;

public class AlertNotifier {

  public static void dispatchMainStageAlert(ObjectMapper nodeMapper, ApiResponse response) {
    JsonNode mainStageNode = response.getMainStageNode();

    convertAndNotify(mainStageNode, nodeMapper);
  }

  private static void convertAndNotify(JsonNode mainStageNode, ObjectMapper nodeMapper) {
    // convertValue maps the tree onto MainStageAlert through the mapper's type factory; a null
    // node skips conversion.
    MainStageAlert mainStageAlert =
        mainStageNode != null ? (MainStageAlert) nodeMapper.convertValue(mainStageNode,
            nodeMapper.getTypeFactory().constructType(MainStageAlert.class)) : null;

    Model.getInstance().notifyMainStageAlert(mainStageAlert);
  }
}
