// Working replacement of the room-recommendation request for live-room middle infos (protobuf on the
// served Wire runtime, written by hand in the form Wire generates for Java): the channel ids asked
// for. Field tags are this stand-in's choice.
package net.ihago.room.api.rrec;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.internal.Internal;
import java.io.IOException;
import java.util.List;
import okio.ByteString;

public final class GetLiveRoomMiddleInfosReq extends Message<GetLiveRoomMiddleInfosReq, GetLiveRoomMiddleInfosReq.Builder> {
  public static final ProtoAdapter<GetLiveRoomMiddleInfosReq> ADAPTER = new ProtoAdapter_GetLiveRoomMiddleInfosReq();

  public final List<String> cids;

  /**
   * Only the constructor that takes unknown fields exists here; for a message like this Wire also
   * generates a one-argument constructor that passes ByteString.EMPTY.
   */
  public GetLiveRoomMiddleInfosReq(List<String> cids, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.cids = Internal.immutableCopyOf("cids", cids);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.cids = Internal.copyOf(cids);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Always prints cids, even when the list is empty, giving GetLiveRoomMiddleInfosReq{cids=[]}.
   * The toString Wire generates leaves out empty repeated fields and would print
   * GetLiveRoomMiddleInfosReq{}.
   */
  @Override
  public String toString() {
    return "GetLiveRoomMiddleInfosReq{cids=" + cids + "}";
  }

  public static final class Builder extends Message.Builder<GetLiveRoomMiddleInfosReq, Builder> {
    public List<String> cids = Internal.newMutableList();

    public Builder cids(List<String> cids) {
      Internal.checkElementsNotNull(cids);
      this.cids = cids;
      return this;
    }

    @Override
    public GetLiveRoomMiddleInfosReq build() {
      return new GetLiveRoomMiddleInfosReq(cids, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_GetLiveRoomMiddleInfosReq extends ProtoAdapter<GetLiveRoomMiddleInfosReq> {
    ProtoAdapter_GetLiveRoomMiddleInfosReq() {
      super(FieldEncoding.LENGTH_DELIMITED, GetLiveRoomMiddleInfosReq.class, null, Syntax.PROTO_3);
    }

    @Override
    public int encodedSize(GetLiveRoomMiddleInfosReq value) {
      return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.cids)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, GetLiveRoomMiddleInfosReq value) throws IOException {
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.cids);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public GetLiveRoomMiddleInfosReq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.cids.add(ProtoAdapter.STRING.decode(reader)); break;
          default: reader.readUnknownField(tag);
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public GetLiveRoomMiddleInfosReq redact(GetLiveRoomMiddleInfosReq value) {
      return value.newBuilder().clearUnknownFields().build();
    }
  }
}
