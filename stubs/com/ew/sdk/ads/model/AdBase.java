/*
 * Plain stand-in for the outside ad SDK's ad description, passed to AdListener. The stand-in
 * SDK loads no ads, so no instance is ever made by it.
 */
package com.ew.sdk.ads.model;

/**
 * An ad the SDK reports on; empty in the stand-in.
 */
public class AdBase {
}
