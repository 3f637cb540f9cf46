package uts.sdk.modules.xbWebrtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.dcloud.uts.UTSError;
import livekit.org.webrtc.AudioTrack;
import livekit.org.webrtc.DataChannel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.alreza.xiaojian.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class WebRtcMonitorPlayerTest {
    private PlayerHost host;

    @Before
    public void setUp() throws Exception {
        host = new PlayerHost();
    }

    @Test
    public void failingOfferReconnectsUntilTheLimitThenErrors() {
        WebRtcMonitorPlayerByJs player = host.createPlayer("webrtc/no-such-endpoint");
        player.startByJs();
        for (int round = 0; round < 20 && player.getState().intValue() != 4; round++) {
            PlayerHost.await(() -> player.getState().intValue() >= 3);
            PlayerHost.idleFor(3000);
        }
        assertEquals(4, player.getState().intValue());
        // reconnectMax 10: ten RECONNECTING rounds, the eleventh failure gives ERROR.
        assertEquals(10, Collections.frequency(host.states, 3));
        assertEquals(11, Collections.frequency(host.states, 1));
        assertEquals("重连次数超过上限", host.errors.get(host.errors.size() - 1));
        assertTrue(host.errors.get(0).contains("404"));
    }

    @Test
    public void dataChannelSendsCommandsOnlyWhenOpen() {
        WebRtcMonitorPlayerByJs player = host.createPlayer("webrtc/offer");
        player.startByJs();
        assertFalse(player.sendDataMessageByJs("early"));
        PlayerHost.await(() -> player.getState().intValue() == 2);

        assertTrue(player.sendDataMessageByJs("hello"));
        assertTrue(player.ptzDirectionControlByJs(2));
        assertTrue(player.changeResolutionByJs(1));
        assertTrue(player.sendBinaryBufferByJs(ByteBuffer.wrap(new byte[] {1, 2, 3})));
        List<DataChannel.Buffer> got = player.getDataChannel().remoteReceived();
        assertEquals(Arrays.asList("hello", "decoder_control.cgi?command=2&onestep=0&", "camera_control.cgi?param=16&value=1&"),
                Arrays.asList(text(got.get(0)), text(got.get(1)), text(got.get(2))));
        assertTrue(got.get(3).binary);
        assertArrayEquals(new byte[] {1, 2, 3}, bytes(got.get(3)));

        player.stopByJs();
        assertFalse(player.ptzDirectionControlByJs(2));
        assertFalse(player.sendBinaryBufferByJs(ByteBuffer.wrap(new byte[] {1})));
    }

    @Test
    public void remoteAudioTurnsOffAndOnUnlessDisabledAtCreation() {
        WebRtcMonitorPlayerByJs player = host.startPlaying();
        AudioTrack audio = player.getCurrentRemoteStream().audioTracks.get(0);
        assertTrue(audio.enabled());

        assertTrue(player.setRemoteAudioEnabledByJs(false));
        assertFalse(audio.enabled());
        assertTrue(player.setRemoteAudioEnabledByJs(true));
        assertTrue(audio.enabled());

        player.setPlaybackOptionsByJs(false, true);
        assertFalse(player.setRemoteAudioEnabledByJs(true));
    }

    @Test
    public void talkSendsALawChunksOverTheDataChannel() {
        WebRtcMonitorPlayerByJs player = host.startPlaying();
        assertThrows(UTSError.class, () -> player.startTalkByJs(8000));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone says 1000, -1000, 1000, ... as little-endian PCM16.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i + 3 < sizeInBytes; i += 4) {
                    buffer.put(i, (byte) 0xE8).put(i + 1, (byte) 0x03).put(i + 2, (byte) 0x18).put(i + 3, (byte) 0xFC);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });

        assertTrue(player.startTalkByJs(8000));
        DataChannel channel = player.getDataChannel();
        PlayerHost.await(() -> !channel.remoteReceived().isEmpty());
        assertTrue(player.stopTalkByJs());
        assertThrows(UTSError.class, player::stopTalkByJs);

        DataChannel.Buffer chunk = channel.remoteReceived().get(0);
        assertTrue(chunk.binary);
        byte[] expected = new byte[640];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i % 2 == 0 ? 0xFA : 0x7A);
        }
        assertArrayEquals(expected, bytes(chunk));
    }

    @Test
    public void captureSavesAPngToTheGallery() {
        WebRtcMonitorPlayerByJs player = host.startPlaying();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        Uri expected = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        resolver.registerOutputStream(expected, png);

        assertEquals(expected.toString(), player.captureAndSaveToGalleryByJs());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertTrue(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME).startsWith("webrtc_" + host.playerId + "_"));
        assertEquals("Pictures/webrtc-uni", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png.toByteArray(), 4));
    }

    private static byte[] bytes(DataChannel.Buffer buffer) {
        byte[] out = new byte[buffer.data.remaining()];
        buffer.data.duplicate().get(out);
        return out;
    }

    private static String text(DataChannel.Buffer buffer) {
        return new String(bytes(buffer), StandardCharsets.UTF_8);
    }
}
