// Working replacement of the media extra-info message (protobuf on the served Wire runtime, written by
// hand in the form Wire generates for Java): a business code and its encoded payload. Field tags are
// this stand-in's choice.
package com.yy.hago.media;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.Syntax;
import java.io.IOException;
import okio.ByteString;

/**
 * Messages that Wire generates for Java override equals and hashCode to compare their fields and
 * unknown fields, but this stub adds neither. Two MediaEntity objects with the same bizCode and
 * info bytes are therefore not equal through any override here, and code that compares or hashes
 * these messages by content behaves differently with this stub.
 */
public final class MediaEntity extends Message<MediaEntity, MediaEntity.Builder> {
  public static final ProtoAdapter<MediaEntity> ADAPTER = new ProtoAdapter_MediaEntity();

  public final Integer bizCode;

  public final ByteString info;

  public MediaEntity(Integer bizCode, ByteString info, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.bizCode = bizCode;
    this.info = info;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.bizCode = bizCode;
    builder.info = info;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public String toString() {
    return "MediaEntity{bizCode=" + bizCode + ", info=" + info + "}";
  }

  public static final class Builder extends Message.Builder<MediaEntity, Builder> {
    public Integer bizCode = 0;

    public ByteString info = ByteString.EMPTY;

    public Builder bizCode(Integer bizCode) {
      this.bizCode = bizCode;
      return this;
    }

    public Builder info(ByteString info) {
      this.info = info;
      return this;
    }

    @Override
    public MediaEntity build() {
      return new MediaEntity(bizCode, info, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MediaEntity extends ProtoAdapter<MediaEntity> {
    ProtoAdapter_MediaEntity() {
      super(FieldEncoding.LENGTH_DELIMITED, MediaEntity.class, null, Syntax.PROTO_3);
    }

    @Override
    public int encodedSize(MediaEntity value) {
      int result = 0;
      if (value.bizCode != null && value.bizCode != 0) result += ProtoAdapter.INT32.encodedSizeWithTag(1, value.bizCode);
      if (value.info != null && value.info.size() > 0) result += ProtoAdapter.BYTES.encodedSizeWithTag(2, value.info);
      result += value.unknownFields().size();
      return result;
    }

    @Override
    public void encode(ProtoWriter writer, MediaEntity value) throws IOException {
      if (value.bizCode != null && value.bizCode != 0) ProtoAdapter.INT32.encodeWithTag(writer, 1, value.bizCode);
      if (value.info != null && value.info.size() > 0) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.info);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MediaEntity decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.bizCode(ProtoAdapter.INT32.decode(reader)); break;
          case 2: builder.info(ProtoAdapter.BYTES.decode(reader)); break;
          default: reader.readUnknownField(tag);
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public MediaEntity redact(MediaEntity value) {
      return value.newBuilder().clearUnknownFields().build();
    }
  }
}
