package com.pelberen.band.model;

import c.b.b.j;

public class BaseModel {

    @Override
    public String toString() {
        // Every subclass's toString comes from j's f applied to this object.
        return new j().f(this);
    }

}
