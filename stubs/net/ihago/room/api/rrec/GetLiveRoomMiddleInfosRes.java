// Working replacement of the room-recommendation response with live-room middle infos (protobuf on
// the served Wire runtime, written by hand in the form Wire generates for Java): one info text per
// channel id. Field tags are this stand-in's choice.
package net.ihago.room.api.rrec;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.Map;
import okio.ByteString;

public final class GetLiveRoomMiddleInfosRes extends Message<GetLiveRoomMiddleInfosRes, GetLiveRoomMiddleInfosRes.Builder> {
  public static final ProtoAdapter<GetLiveRoomMiddleInfosRes> ADAPTER = new ProtoAdapter_GetLiveRoomMiddleInfosRes();

  public final Map<String, String> infos;

  /**
   * Only the constructor that takes unknown fields exists here; for a message like this Wire also
   * generates a one-argument constructor that passes ByteString.EMPTY.
   */
  public GetLiveRoomMiddleInfosRes(Map<String, String> infos, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.infos = Internal.immutableCopyOf("infos", infos);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.infos = Internal.copyOf(infos);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Always prints infos, even when the map is empty, giving GetLiveRoomMiddleInfosRes{infos={}}.
   * The toString Wire generates leaves out empty map fields and would print
   * GetLiveRoomMiddleInfosRes{}.
   */
  @Override
  public String toString() {
    return "GetLiveRoomMiddleInfosRes{infos=" + infos + "}";
  }

  public static final class Builder extends Message.Builder<GetLiveRoomMiddleInfosRes, Builder> {
    public Map<String, String> infos = Internal.newMutableMap();

    public Builder infos(Map<String, String> infos) {
      Internal.checkElementsNotNull(infos);
      this.infos = infos;
      return this;
    }

    @Override
    public GetLiveRoomMiddleInfosRes build() {
      return new GetLiveRoomMiddleInfosRes(infos, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetLiveRoomMiddleInfosRes extends ProtoAdapter<GetLiveRoomMiddleInfosRes> {
    private final ProtoAdapter<Map<String, String>> infosAdapter =
        ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING);

    ProtoAdapter_GetLiveRoomMiddleInfosRes() {
      super(FieldEncoding.LENGTH_DELIMITED, GetLiveRoomMiddleInfosRes.class, null, Syntax.PROTO_3);
    }

    @Override
    public int encodedSize(GetLiveRoomMiddleInfosRes value) {
      return infosAdapter.encodedSizeWithTag(1, value.infos) + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetLiveRoomMiddleInfosRes value) throws IOException {
      infosAdapter.encodeWithTag(writer, 1, value.infos);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetLiveRoomMiddleInfosRes decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.infos.putAll(infosAdapter.decode(reader)); break;
          default: reader.readUnknownField(tag);
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public GetLiveRoomMiddleInfosRes redact(GetLiveRoomMiddleInfosRes value) {
      return value.newBuilder().clearUnknownFields().build();
    }
  }
}
