/*
 * Hands out k8 arrays, taking them from of.e() or, given a Uri and Map, from n00.a.
 */
package com.applovin.impl;

import android.net.Uri;

import java.util.Map;

public final class ExtractorProvider implements o8 {
   @Override
   public final k8[] createExtractors() {
      return of.e();
   }

   @Override
   public k8[] createExtractors(Uri uri, Map map) {
      return n00.a(this, uri, map);
   }
}
