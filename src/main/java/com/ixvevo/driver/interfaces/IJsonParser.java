/*
 * Callback that receives a parsed IPaceModel together with an int value.
 */
package com.ixvevo.driver.interfaces;

import com.ixvevo.driver.bean.IPaceModel;

public interface IJsonParser {

    void getParsedResponse(IPaceModel paceModel, int value);
}
