package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.ShadowGameSurface;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.GameServer;
import stubs.MapAssets;

/** J6: the world from the scene answer; a tap walks the player, the steps reach the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGameSurface.class)
public class GameWorldTest {
	@After
	public void stop() {
		GamePlay.stop();
	}

	@Test
	public void enterTheWorldAndWalk() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("walker01", "secret1", "阿行"));
		assertEquals(MapAssets.VILLAGE, GameCanvas.currentMapId);
		assertEquals(21, GameCanvas.gameMap.getColumnCount());
		assertNotNull("the scene's NPC", GameCanvas.npcs[0]);
		assertTrue("the scene's monster", Monster.monsters.length > 0);
		assertTrue("the map picture came for the minimap", play.waitFor(() -> GameCanvas.mapImage != null, 5000));

		// a tap walks the player along the found path; the heartbeat tells the server each step
		play.tapTile(9, 10);
		assertTrue("walked to (9,10)", play.waitFor(() -> Arrays.equals(new int[] {9, 10}, GamePlay.playerTile()), 8000));
		assertTrue("the server has the step", play.waitFor(() -> Arrays.equals(new int[] {MapAssets.VILLAGE, 9, 10}, GameServer.position(play.port, "阿行")), 5000));

		// the portal at (18,10) leads to the other map
		play.tapTile(18, 10);
		assertTrue("through the portal", play.waitFor(() -> GameCanvas.currentMapId == MapAssets.FIELD && GameCanvas.gameState == GameCanvas.STATE_WORLD, 15000));
		assertEquals(MapAssets.FIELD, GameServer.position(play.port, "阿行")[0]);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void aTapOnThePortalAsDrawnFromTheSpawnEntersTheOtherMap() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("portal01", "secret1", "阿门"));
		play.pass(1000);
		// the landscape phone's device pixels where the screen shows the portal
		play.tap(710 / GameView.scale, 220 / GameView.scale);
		assertTrue("through the portal", play.waitFor(() -> GameCanvas.currentMapId == MapAssets.FIELD, 15000));
	}

	@Test
	public void aStatusBarTapOpensItsPageAndLeavesThePlayer() {
		GamePlay play = GamePlay.start();
		assertTrue("in the world", play.enterWorld("paging01", "secret1", "阿页"));
		play.pass(1000);
		int[] at = GamePlay.playerTile();
		play.tap(102, 15);
		assertTrue("功能 opens the functions page", play.waitFor(() -> GameCanvas.gameState == 21, 5000));
		play.pass(500);
		assertEquals("and nothing runs on it untapped", 21, GameCanvas.gameState);
		assertNull("the tap did not route the player", GameCanvas.player.path);
		assertEquals("the server page left the player as it was", "阿页", GameCanvas.player.name);
		assertArrayEquals(at, GamePlay.playerTile());
	}

	/**
	 * Tile set frames as ImageSet.load reads them: frame 0 is recoloured (red to green) by its one
	 * colour variant, frame 1 is stored as one element (blue).
	 */
	@Test
	public void tileSetFramesWithAColourVariantOrElementsHaveTheirImage() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(2);
		out.writeInt(0);
		out.writeInt(0);
		writeFrame(out, 0xFF0000);
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(0xFF0000);
		out.writeInt(0x00FF00);
		out.writeByte(0);
		writeFrame(out, 0xFF0000);
		out.writeByte(0);
		out.writeByte(1);
		writeFrame(out, 0x0000FF);
		ImageSet set = new ImageSet();
		set.load(new DataInputStream(new ByteArrayInputStream(buf.toByteArray())));
		assertEquals(0xFF00FF00, pixel(set.getFrame(0)));
		assertEquals(0xFF0000FF, pixel(set.getFrame(1)));
	}

	/** A 2x2 paletted frame of one colour with its own palette chunks and CRCs, as ImageSet reads one. */
	private static void writeFrame(DataOutputStream out, int rgb) throws Exception {
		out.writeInt((8 << 1) | (3 << 5) | (1 << 13) | (2 << 14) | (2 << 23));
		out.writeShort(3);
		out.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
		out.writeByte(1);
		out.writeByte(255);
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
			z.write(new byte[6]);
		}
		out.writeShort(idat.size());
		out.write(idat.toByteArray());
		CRC32 crc = new CRC32();
		crc.update("IDAT".getBytes());
		crc.update(idat.toByteArray());
		out.writeInt((int) crc.getValue());
	}

	private static int pixel(Image image) {
		int[] argb = new int[1];
		image.getPixels(argb, 0, 1, 1, 1, 1, 1);
		return argb[0];
	}

	/** Animation masks: a full mask keeps the pixel whole, a half mask is scaled by the alpha asked for. */
	@Test
	public void aMaskScalesOnlyItsPartialPixels() {
		int[] pixels = new int[16];
		Arrays.fill(pixels, 0xFFFF0000);
		int[] mask = new int[16];
		Arrays.fill(mask, 0xFFFFFFFF);
		mask[15] = 0xFF000080;
		Image masked = ImageUtil.applyMask(Image.fromPixels(pixels, 4, 4, true), Image.fromPixels(mask, 4, 4, true), 128);
		int[] argb = new int[16];
		masked.getPixels(argb, 0, 4, 0, 0, 4, 4);
		assertEquals(0xFF, argb[14] >>> 24);
		assertEquals(0x80 * 128 / 255, argb[15] >>> 24);
	}
}
