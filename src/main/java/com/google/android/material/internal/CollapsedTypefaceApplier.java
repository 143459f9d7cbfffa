/*
 * When the font callback delivers a typeface, hands it to the CollapsingTextHelper as the typeface
 * for its collapsed text.
 */
package com.google.android.material.internal;

import android.graphics.Typeface;

import com.google.android.material.resources.CancelableFontCallback;

class CollapsedTypefaceApplier implements CancelableFontCallback.ApplyFont {
  final CollapsingTextHelper helper;

  CollapsedTypefaceApplier(CollapsingTextHelper helper) {
    this.helper = helper;
  }

  @Override
  public void apply(Typeface typeface) {
    helper.setCollapsedTypeface(typeface);
  }
}
