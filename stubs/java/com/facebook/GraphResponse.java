package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse (nothing in it is read). */
public class GraphResponse {
}
