/*
 * Builds and parses the byte frames exchanged with the beacon. Each builder writes a first byte
 * holding the buffer's total length, then two header bytes, then its fields in big-endian order,
 * and each parser reads fields at fixed offsets through BleProtocol. A built buffer may be wrapped
 * by encryptPayload as AES-CBC ciphertext prefixed with its length. Destination lists arrive as
 * zlib-compressed JSON. Chunked responses are gathered by sendChunkedRequest, which strips a
 * 3-byte header from every chunk, and incrementSequenceNumber rewrites byte 3 of an already built
 * request in place.
 */
package beacon.cache;

import com.brilanex.mobile.sdk.api.ble.BeaconActionResult;

import app.access.CabinPart;
import app.access.Location;

import elevator.Car;

import notifications.Logger;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates requests to the beacon
 */

public final class BeaconRequests {

  public static final BeaconRequests INSTANCE = new BeaconRequests();

  /**
   * Both strings encode to 16 bytes, the AES-128 key size and the AES block size that a CBC IV
   * must match.
   */
  private static final byte[] aesKey = "AES-KEY-16-BYTES".getBytes(Charset.forName("UTF-8"));
  private static final byte[] defaultIv = "DEFAULT-IV-BYTES".getBytes(Charset.forName("UTF-8"));

  private BeaconRequests() {}

  //
  //
  // Encryption
  //
  //

  /** PKCS5 Padding is the same as PKCS7 Padding for blocks of 8 bytes */
  private byte[] encryptData(byte[] bytes, byte[] iv) {
    // A null iv falls back to defaultIv; any failure, such as an IV of the wrong length, is logged
    // and becomes null, which encryptPayload passes on. Padding always adds 1 to 16 bytes, so a
    // 9-byte request encrypts to 16 bytes and a 16-byte one to 32.
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv == null ? defaultIv : iv));
      return cipher.doFinal(bytes);
    } catch (Exception e) {
      Logger.instance.error("BeaconRequests", "encryptData() - could not encrypt data to send [" + e.getMessage() + "]");
      return null;
    }
  }

  //
  //
  // Zlib decompression
  //
  //

  private String inflateData(byte[] compressedData) {
    Inflater decompresser = new Inflater();
    try {

      // Scratch buffer of 20 times the input size but at least 4096 bytes; 100 input bytes give
      // 4096, 300 give 6000, and it is reused on every pass of the loop.
      byte[] produceBytes = new byte[Integer.max(0x1000, compressedData.length * 0x14)];

      decompresser.setInput(compressedData);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      while (!decompresser.finished()) {
        int count = decompresser.inflate(produceBytes);
        // A truncated stream leaves finished() false while inflate returns 0, so without this exit
        // the loop would spin forever; whatever was inflated so far is returned.
        if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
          break;
        }
        output.write(produceBytes, 0, count);
      }

      return new String(output.toByteArray(), Charsets.UTF_8);
    } catch (DataFormatException e) {
      // passed on unchecked, callers declare no checked exceptions
      throw BeaconRequests.<RuntimeException>rethrowUnchecked(e);
    } finally {
      // Frees the inflater's native zlib memory on every path, including the rethrow below.
      decompresser.end();
    }
  }

  /**
   * The cast to T is erased at runtime, so the checked DataFormatException escapes without a
   * throws clause; the RuntimeException return type only lets callers write throw.
   * parseDestinationListResponse catches just JSONException, so a zlib error reaches its caller.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public ByteBuffer buildBeaconInfoRequest() {
    ByteBuffer byteBuffer = ByteBuffer.allocate(3);
    byteBuffer.order(ByteOrder.BIG_ENDIAN);

    // limit equals the capacity of 3 here, so the frame is 3, 1, 0x85; the position is left after
    // the last byte.
    byteBuffer.put((byte) byteBuffer.limit()); // LENGTH
    byteBuffer.put((byte) 1);
    byteBuffer.put((byte) 0x85);

    return byteBuffer;
  }
  public BeaconRecord parseBeaconInfoResponse(byte[] data) {
    // Big-Endian UInt16 = (byte 1 | (byte 0 << 8))
    // Little-Endian UInt16 = (byte 0 | (byte 1 << 8))

    if(data.length < 21) {
      Logger.instance.error("BeaconRequests", "beaconInfoResponse() - old Beacon version, which is not supported");
      return null;
    }

    // Responses of 21 to 25 bytes are rejected too: the last field, minor, ends at offset 25. The
    // layout is flags at 3, tx power 4-5, duration 6-13, state 14, zone 15-18, floor 19-20, car
    // byte 21, major 22-23 and minor 24-25.
    if(data.length < 26) {
      Logger.instance.error("BeaconRequests", "beaconInfoResponse() - incomplete beacon info response");
      return null;
    }

    BeaconRecord lift = new BeaconRecord();
    lift.setFlags((byte) BleProtocol.INSTANCE.readUnsignedByte(data, 3));
    lift.setTxPower(BleProtocol.INSTANCE.readShort(data, 4));
    lift.setDuration(BleProtocol.INSTANCE.readLong(data, 6));
    lift.setState(CabinPart.Companion.fromValue((byte) BleProtocol.INSTANCE.readUnsignedByte(data, 14)));

    int zone = BleProtocol.INSTANCE.readInt(data, 15);

    short cabinFloor = BleProtocol.INSTANCE.readShort(data, 19);
    int actualCarNumber = BleProtocol.INSTANCE.readUnsignedByte(data, 21);
    lift.ignoreFlags((byte) actualCarNumber);

    lift.setMajor(BleProtocol.INSTANCE.readShort(data, 22));
    lift.setMinor(BleProtocol.INSTANCE.readShort(data, 24));

    lift.setInfo(new Location(cabinFloor, zone, null, null, 12, null));

    return lift;
  }

  /**
   * The frame is 4 bytes plus the identifier bytes; identifier "0a1b" with action 2 gives 6, 4,
   * 0x87, 2, 0x0a, 0x1b. An odd-length or non-hex identifier makes hexToBytes throw
   * IllegalArgumentException.
   */
  public ByteBuffer buildCommandRequest(byte action, String identifier) {
    ByteBuffer byteBuffer = ByteBuffer.allocate(4);

    byte[] idBytes = null;

    if (identifier != null && identifier.length() != 0) {
      idBytes = BleProtocol.INSTANCE.hexToBytes(identifier);

      if (idBytes != null) {
        byteBuffer = ByteBuffer.allocate(idBytes.length + 4);
      }
    }

    byteBuffer.order(ByteOrder.BIG_ENDIAN);
    // The length byte is read after any reallocation, so it counts the identifier bytes.
    byteBuffer.put((byte) byteBuffer.limit()); // LENGTH
    byteBuffer.put((byte) 4);
    byteBuffer.put((byte) 0x87);

    byteBuffer.put(action);

    if (idBytes != null) {
      byteBuffer.put(idBytes);
    }

    return byteBuffer;
  }

  public ByteBuffer buildDefaultCommandRequest(String identifier) {
    return buildCommandRequest((byte) 0, identifier);
  }

  /**
   * Returns 32 lowercase hex characters for the 16 bytes starting at offset 3, or null when data
   * has fewer than 19 bytes.
   */
  public String parseIdentifier(byte[] data) {
    return BleProtocol.INSTANCE.bytesToHexId(data, 3);
  }

  /**
   * The base frame is length, 3, 3, a 2-byte floor and a 4-byte zone, 9 bytes in all; floor 5,
   * zone 2 and no identifier give 9, 3, 3, 0, 5, 0, 0, 0, 2.
   */
  public ByteBuffer buildDestinationRequest(Location destination, String identifier) {
    Integer nullableZone = destination.getZone();

    if (nullableZone != null) {
      int zone = nullableZone;

      ByteBuffer byteBuffer = ByteBuffer.allocate(9);

      byte[] idBytes = null;

      if (identifier != null && identifier.length() != 0) {
        idBytes = BleProtocol.INSTANCE.hexToBytes(identifier);

        if (idBytes != null) {
          byteBuffer = ByteBuffer.allocate(idBytes.length + 9);
        }
      }

      byteBuffer.order(ByteOrder.BIG_ENDIAN);
      byteBuffer.put((byte) byteBuffer.limit()); // LENGTH
      byteBuffer.put((byte) 3);
      byteBuffer.put((byte) 3);
      byteBuffer.putShort(destination.getFloor());

      byteBuffer.putInt(zone);

      if (idBytes != null) {
        byteBuffer.put(idBytes);
      }

      return byteBuffer;
    }

    // A missing zone yields a zero-capacity buffer rather than null.
    return ByteBuffer.allocate(0);
  }

  public Car parseStatusResponse(byte[] data) {
    // Masking with 63 keeps the low six bits, so car numbers run 0 to 63; byte 0xC5 gives 5. The
    // description is every byte from offset 4 on, as UTF-8.
    int carNumber = BleProtocol.INSTANCE.readUnsignedByte(data, 3) & 63;
    String carDescription = new String(ArraysKt.copyOfRange(data, 4, data.length), Charsets.UTF_8);

    return new Car(carNumber, carDescription);
  }

  /**
   * Encrypts the whole backing array whatever the position, and prefixes the ciphertext length; a
   * 9-byte request becomes 17 bytes starting with 16. Returns null when encryption failed.
   */
  public ByteBuffer encryptPayload(ByteBuffer payload, byte[] aesIv) {
    byte[] encryptedData = encryptData(payload.array(), aesIv);
    if (encryptedData != null) {
      ByteBuffer encryptedByteBuffer = ByteBuffer.allocate(1 + encryptedData.length);
      encryptedByteBuffer.order(ByteOrder.BIG_ENDIAN);
      encryptedByteBuffer.put((byte) encryptedData.length);
      encryptedByteBuffer.put(encryptedData);
      return encryptedByteBuffer;
    }
    return null;
  }

  /**
   * Malformed JSON or a missing "destinations" key gives null; the identifier is not read.
   */
  public JSONArray parseDestinationListResponse(byte[] data, @SuppressWarnings("unused") String identifier) {
    String json;
    JSONArray jsonArray;

    try {
      json = inflateData(data);
      jsonArray = (new JSONObject(json)).optJSONArray("destinations");
    } catch (JSONException ignored) {
      Logger.instance.error("BeaconRequests", "getDestinationListResponse() - couldn't get destination list");
      return null;
    }

    if (jsonArray != null) {
      return jsonArray;
    }
    return null;
  }

  /**
   * 13 bytes: the 3-byte header, 8 bytes from a fresh SecureRandom, then the short 0x00F4.
   */
  public ByteBuffer buildRandomNonceRequest() {
    ByteBuffer byteBuffer = ByteBuffer.allocate(13);

    byteBuffer.order(ByteOrder.BIG_ENDIAN);
    byteBuffer.put((byte) byteBuffer.limit()); // LENGTH
    byteBuffer.put((byte) 0);
    byteBuffer.put((byte) 0x64);

    byte[] randomBytes = new byte[8];
    new SecureRandom().nextBytes(randomBytes);

    byteBuffer.put(randomBytes);
    byteBuffer.putShort((short) 0xF4);

    return byteBuffer;
  }

  /**
   * chunkCallback holds the lambda so it can hand itself to doAction again, which a lambda cannot
   * do while it is still being defined. On MoreResponseAvailable it appends the chunk minus its
   * first three bytes, calls nextChunkRequest, then re-arms doAction in that order. Any other
   * result appends the last chunk and delivers all gathered bytes with that result.
   */
  public void sendChunkedRequest(final Function2<? super BeaconActionResult, ? super List<Byte>, Unit> callback, final Function1<? super Function2<? super BeaconActionResult, ? super byte[], Unit>, Unit> doAction, final Function0<Unit> nextChunkRequest) {
    final List<Byte> chunks = new ArrayList<>();
    final Ref.ObjectRef<Function2<BeaconActionResult, byte[], Unit>> chunkCallback = new Ref.ObjectRef<>();
    doAction.invoke(chunkCallback.element = (result, actionResult) -> {
      if (result == BeaconActionResult.MoreResponseAvailable) {
        chunks.addAll(ArraysKt.drop(actionResult, 3));
        nextChunkRequest.invoke();
        doAction.invoke(chunkCallback.element);
      } else {
        chunks.addAll(ArraysKt.drop(actionResult, 3));
        callback.invoke(result, chunks);
      }
      return Unit.INSTANCE;
    });
  }

  /**
   * Byte 3 is the first byte after the header; the signed add wraps on the cast, so 0x7F becomes
   * 0x80 and 0xFF becomes 0. The absolute put leaves the buffer position unchanged.
   */
  public void incrementSequenceNumber(ByteBuffer requestData) {
    int currentBlock = requestData.get(3) + 1;
    requestData.put(3, (byte) currentBlock);
  }
}
