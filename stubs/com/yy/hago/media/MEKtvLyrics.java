// Working replacement of the KTV lyrics message carried in media extra info (protobuf on the served
// Wire runtime, written by hand in the form Wire generates for Java): the singer's uid, the play
// timestamp and the lyrics. Field tags are this stand-in's choice.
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
 * unknown fields, but this stub adds neither. Two MEKtvLyrics with the same uid, pts and lyrics
 * are therefore not equal through any override here, and code that compares or hashes these
 * messages by content behaves differently with this stub than with the generated class.
 */
public final class MEKtvLyrics extends Message<MEKtvLyrics, MEKtvLyrics.Builder> {
  public static final ProtoAdapter<MEKtvLyrics> ADAPTER = new ProtoAdapter_MEKtvLyrics();

  public final Long uid;

  public final Long pts;

  public final String lyrics;

  public MEKtvLyrics(Long uid, Long pts, String lyrics, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uid = uid;
    this.pts = pts;
    this.lyrics = lyrics;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uid = uid;
    builder.pts = pts;
    builder.lyrics = lyrics;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public String toString() {
    return "MEKtvLyrics{uid=" + uid + ", pts=" + pts + ", lyrics=" + lyrics + "}";
  }

  public static final class Builder extends Message.Builder<MEKtvLyrics, Builder> {
    public Long uid = 0L;

    public Long pts = 0L;

    public String lyrics = "";

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder pts(Long pts) {
      this.pts = pts;
      return this;
    }

    public Builder lyrics(String lyrics) {
      this.lyrics = lyrics;
      return this;
    }

    @Override
    public MEKtvLyrics build() {
      return new MEKtvLyrics(uid, pts, lyrics, buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MEKtvLyrics extends ProtoAdapter<MEKtvLyrics> {
    ProtoAdapter_MEKtvLyrics() {
      super(FieldEncoding.LENGTH_DELIMITED, MEKtvLyrics.class, null, Syntax.PROTO_3);
    }

    @Override
    public int encodedSize(MEKtvLyrics value) {
      int result = 0;
      if (value.uid != null && value.uid != 0L) result += ProtoAdapter.INT64.encodedSizeWithTag(1, value.uid);
      if (value.pts != null && value.pts != 0L) result += ProtoAdapter.INT64.encodedSizeWithTag(2, value.pts);
      if (value.lyrics != null && !value.lyrics.isEmpty()) result += ProtoAdapter.STRING.encodedSizeWithTag(3, value.lyrics);
      result += value.unknownFields().size();
      return result;
    }

    @Override
    public void encode(ProtoWriter writer, MEKtvLyrics value) throws IOException {
      if (value.uid != null && value.uid != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.uid);
      if (value.pts != null && value.pts != 0L) ProtoAdapter.INT64.encodeWithTag(writer, 2, value.pts);
      if (value.lyrics != null && !value.lyrics.isEmpty()) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.lyrics);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MEKtvLyrics decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.uid(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.pts(ProtoAdapter.INT64.decode(reader)); break;
          case 3: builder.lyrics(ProtoAdapter.STRING.decode(reader)); break;
          default: reader.readUnknownField(tag);
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public MEKtvLyrics redact(MEKtvLyrics value) {
      return value.newBuilder().clearUnknownFields().build();
    }
  }
}
