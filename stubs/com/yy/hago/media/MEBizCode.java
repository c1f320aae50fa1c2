// Working replacement of the media extra-info business-code enum (a protobuf enum on the served Wire
// runtime). Only the constant the module reads is declared; its number is this stand-in's choice.
package com.yy.hago.media;

import com.squareup.wire.WireEnum;

public enum MEBizCode implements WireEnum {
  KKtvLyrics(1);

  private final int value;

  MEBizCode(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }
}
