/*
 * Supplies the common ML components to Firebase component discovery. The list is built around one
 * component of type zzm.zzb, which the b_2.a factory creates and which needs an Android Context.
 */
package com.google.firebase.ml.common.internal;

import android.content.Context;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.firebase_ml.zzlx;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.List;

/**
 * Registers the common ML components.
 */
@KeepForSdk
public class CommonComponentRegistrar implements ComponentRegistrar {
  @Override
  public List<Component<?>> getComponents() {
    return zzlx.zzc(zzm.zzaxv, Component
        .builder(zzm.zzb.class)
        .add(Dependency.required(Context.class))
        .factory(b_2.a)
        .build());
  }
}
