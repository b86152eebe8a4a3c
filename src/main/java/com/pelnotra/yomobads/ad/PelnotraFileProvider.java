/*
 * Subclass of the support FileProvider that adds no behaviour and gives the SDK its own provider
 * class.
 */
package com.pelnotra.yomobads.ad;

import android.support.v4.content.FileProvider;

public class PelnotraFileProvider extends FileProvider {
}
