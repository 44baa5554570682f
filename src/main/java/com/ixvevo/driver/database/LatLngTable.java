package com.ixvevo.driver.database;

// One track point of the running ride, as stored by Crud
public class LatLngTable {
    public String lat;
    public String lng;
}
