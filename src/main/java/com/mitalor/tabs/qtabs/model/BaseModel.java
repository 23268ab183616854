package com.mitalor.tabs.qtabs.model;

/**
 * Base Model Class.
 */
public class BaseModel {
}
