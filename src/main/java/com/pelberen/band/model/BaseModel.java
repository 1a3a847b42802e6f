package com.pelberen.band.model;

import com.google.gson.Gson;

public class BaseModel {

    @Override
    public String toString() {
        // Every subclass's toString is this object's Gson JSON.
        return new Gson().toJson(this);
    }

}
