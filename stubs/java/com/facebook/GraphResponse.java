/*
 * Stand-in for the Facebook SDK (sign-in service, not rebuilt): a Graph API answer.
 */
package com.facebook;

public class GraphResponse {
}
