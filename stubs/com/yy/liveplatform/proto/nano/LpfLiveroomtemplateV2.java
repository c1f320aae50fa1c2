// Plain stand-in for the live platform's nano protobuf holder class LpfLiveroomtemplateV2. The
// module only passes LiveInterconnectStreamInfo around as a type (mic infos keyed by position), so
// it carries no fields.
package com.yy.liveplatform.proto.nano;

public final class LpfLiveroomtemplateV2 {
  private LpfLiveroomtemplateV2() {
  }

  public static final class LiveInterconnectStreamInfo {
  }
}
