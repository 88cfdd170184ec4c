package com.norvofen.union;

/**
 * Receives every SDK result as JSON {"code":..,"info":..,"data":..} when the game uses Norvofen.
 */
public interface NorvofenListener {
    void onCallBack(String json);
}
