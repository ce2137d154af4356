package com.zaltevel.model;

/**
 * Base of the objects handed to HTProxyListener.
 */
public class HTBaseEntity {
}
