/*
 * Loads animation resources and keeps a static cache of cropped image slices keyed by strings of
 * the form key,x,y,width,height. initAnimations reads the 1.sp pack once: loadKeys crops the
 * listed slices into the cache and records their keys, then two SpriteAnimation objects read their
 * frames from the same stream. parseAnimation and loadKeysWithImages handle packs that carry their
 * own images, and cacheSlices and cacheFramesFor cut the fixed rectangles in frameOffsets. The
 * draw and step helpers pass straight through to SpriteAnimation; when the sprite is null they do
 * nothing or return false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AnimationLoader {

	/////////////////////////////////////////////////////
	public static SpriteAnimation[] animations;
	public static int pieceCount = 0;
	public static SpriteAnimation extraSprite;
	/**
	 * Key prefixes (the key divided by 100) that pick a row of frameOffsets in cacheSlices: 3001
	 * gives 30, which is row 0, and 2021 gives 20, which is row 1.
	 */
	public static final byte[] prefixes = new byte[] { 30, 20 };
	public static short[] animIds = new short[] { 3001, 2001, 2021 };
	/**
	 * Each entry is the x, y, width and height of one slice; row 0 has ten rectangles and row 1
	 * has three.
	 */
	public final static short[][][] frameOffsets = new short[][][] {

	{ { 2, 2, 17, 9 },
			{ 2, 13, 15, 7 },
			{ 21, 4, 14, 14 },
			{ 37, 3, 14, 8 },
			{ 37, 13, 14, 7 },
			{ 53, 3, 8, 11 },
			{ 24, 22, 20, 18 },
			{ 46, 22, 14, 8 },
			{ 46, 32, 10, 7 },
			{ 2, 22, 20, 18 },
	},
			{ { 0, 0, 25, 26 },
					{ 25, 0, 25, 26 },
					{ 50, 0, 25, 26 },
			}, };

	/////////////////////////////////////////////////////

	public static Hashtable cache = new Hashtable();
	/**
	 * Filled by loadKeys from initAnimations with every slice key in stream order, skipped keys
	 * included.
	 */
	public static Vector keys = new Vector();

	/////////////////////////////////////////////////////

	public static SpriteAnimation loadAnimation(String path) {
		try {
			SpriteAnimation anim = new SpriteAnimation();
			if (anim.load(path)) {
				return anim;
			}
		} catch (Exception e) {
			GameCanvas.logDebug("找不到动画资源:  " + path);
		}
		return null;
	}

	/**
	 * 从二进制来解析动画 每一个key关联的序列参数
	 */
	public static SpriteAnimation parseAnimation(byte[] data) throws IOException {

		if (data == null) {
			return null;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		try {
			// Stream layout: a byte count, then for each sheet a short key, a short length and
			// that many image bytes; next, a byte count of masks in the same form; then one
			// ignored short before the frame data that loadWith reads.
			byte num = dis.readByte(); // 动画个数

			Image[] spriteSheets = new Image[num];
			short[] animKeys = new short[num];
			for (int n = 0; n < num; n++) {
				animKeys[n] = dis.readShort(); // 动画对应的key
				byte[] imageData = new byte[dis.readShort()];
				dis.readFully(imageData); // 读取动画图片数据
				spriteSheets[n] = ImageUtil.decodeImage(imageData); // 解码被解析的图片
			}

			num = dis.readByte(); // 需要合成的图片个数
			for (int n = 0; n < num; n++) {
				short key = dis.readShort(); // 动画对应的key
				byte[] imageData = new byte[dis.readShort()];
				dis.readFully(imageData); // 读取动画图片数据
				Image mask = ImageUtil.decodeImage(imageData); // 解码被解析的图片
				// A mask whose key matches no sheet is dropped; only the first sheet with a
				// matching key receives it.
				loop: for (int j = 0; j < spriteSheets.length; j++) {
					if (key == animKeys[j]) {
						// 合成到key相同的图片上
						spriteSheets[j] = ImageUtil.applyMask(spriteSheets[j], mask, 255);
						break loop;
					}
				}
			}

			dis.readShort();

			SpriteAnimation am = new SpriteAnimation();
			am.loadWith(spriteSheets, animKeys, dis);

			dis.close();
			bais.close();

			return am;
		} catch (Exception e) {
			return null;
		} finally {
			dis.close();
			bais.close();
		}
	}

	/////

	/**
	 * 画出动画，id大于0且在线时再叠加外效动画
	 * 
	 * @param key
	 *            动画编号
	 */
	public static void drawAnimation(int key, int x, int y, int id, int seqIndex) {

		SpriteAnimation sprite = GameCanvas.getAnimation(key);

		if (sprite != null) {

			if (GameCanvas.player.pixelX == 0) {
				y = y + 5;
			}
			sprite.drawSequence(x, y, 0, seqIndex, false);

			// With a positive id while online, an overlay is added: the first pass only fetches
			// animation 2252 and draws nothing extra, and later passes draw it with id - 1, so id
			// 3 passes 2.
			if (id > 0 && GameCanvas.isOnline()) {

				// 加载外效
				if (extraSprite == null) {
					extraSprite = GameCanvas.getAnimation(2252);
				} else {
					drawSpriteAt(extraSprite, x, y, id - 1, seqIndex);
				}
			}
		}
	}

	// 按key的前缀切出固定区域的小碎图
	private static void cacheSlices(int key, Image animImage) {

		int i = -1;
		for (int n = 0; n < prefixes.length; n++) {

			if (key / 100 == prefixes[n]) {
				i = n;

				if (i > 2) {
					i = 2;
				}
				break;
			}
		}

		// A key with no matching prefix, or a missing image, caches nothing.
		if (animImage == null || i == -1) {
			return;
		}

		for (int j = 0; j < frameOffsets[i].length; j++) {

			Image slice = ImageUtil.crop(animImage,
					frameOffsets[i][j][0], frameOffsets[i][j][1],
					frameOffsets[i][j][2], frameOffsets[i][j][3]);

			String id = key + "," + frameOffsets[i][j][0] + ","
					+ frameOffsets[i][j][1] + "," + frameOffsets[i][j][2] + ","
					+ frameOffsets[i][j][3]; // 小碎图资源ID  key,x,y,width,height
			cache.put(id, slice);
		}
	}

	public static void loadSlices(int key, byte[] encodedData) throws IOException {
		if (encodedData != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(encodedData);
			DataInputStream dis = new DataInputStream(bais);
			try {
				// Reads a short length and that many image bytes, then slices the decoded image by
				// its key prefix; read errors are swallowed after the streams are closed.
				byte[] imageData = new byte[dis.readShort()];
				dis.readFully(imageData); // 读取动画图片数据
				cacheSlices(key, ImageUtil.decodeImage(imageData));

				dis.close();
				bais.close();
			} catch (Exception e) {
				dis.close();
				bais.close();
			}
		}
	}

	/////////////////////////////////////////////////////

	public static void positionSprite(SpriteAnimation sprite, int xPos, int yPos) {
		if (sprite != null) {
			sprite.drawAt(xPos, yPos);
		}
	}

	public static void drawSprite(SpriteAnimation sprite, int x, int y, int id) {
		if (sprite != null) {
			drawSpriteAt(sprite, x, y, 0, id);
		}
	}

	/**
	 * 画出动画的特定帧
	 * 
	 * @param x
	 *            动画座标
	 * @param id
	 *            动画中帧的序号
	 */
	public static void drawSpriteAt(SpriteAnimation sprite, int x, int y, int id, int seqIndex) {
		if (sprite != null) {
			sprite.drawSequence(x, y, id, seqIndex, false);
		}
	}

	public static void updateSprite(SpriteAnimation sprite, int xPos, int yPos,
			short[] seq, boolean mirror) {
		if (sprite != null) {
			sprite.drawFrameFlipped(xPos, yPos, seq, mirror);
		}
	}

	public static void updateSpriteLayers(SpriteAnimation sprite, int xPos, int yPos,
			short[] seq, boolean flip, byte[] skips) {
		if (sprite != null) {
			sprite.drawFrameWithSprites(GameCanvas.screen, xPos, yPos, seq, flip, skips);
		}
	}

	public static void runSprite(SpriteAnimation sprite, int x, int y, short[] seq, byte play) {
		if (sprite != null) {
			sprite.drawFrameAt(x, y, seq, play);
		}
	}

	public static void setFrames(SpriteAnimation sprite, short[] seq,
			int layer) {
		if (sprite != null) {
			sprite.setSequence(seq, (short) layer);
		}
	}

	////////////////////////////////////////////////

	public static void loadKeys(DataInputStream dis, Vector keys) {

		try {

			/////////////
			/////////////
			byte num = dis.readByte();
			// Header layout: a byte count, then for each image an unsigned short key, a short mask
			// id, a byte count of shorts that are skipped, and an unsigned alpha byte.
			GameCanvas.logDebug("num:  " + num);
			Image[] template = new Image[num];
			int[] animKeys = new int[num];
			for (int n = 0; n < num; n++) {

				animKeys[n] = dis.readUnsignedShort();
				short refer = dis.readShort(); // 当前id匹配到的一个动画id

				byte size = dis.readByte();
				for (int j = 0; j < size; j++) {
					dis.readShort();
				}

				int alpha = dis.readUnsignedByte();
				// Keys 1000 to 1003 get no image, so their template slot stays null and their
				// slices are never cropped.
				if (animKeys[n] == 1001 || animKeys[n] == 1002 || animKeys[n] == 1003 || animKeys[n] == 1000) { // 跳过1000~1003的资源
					continue;
				}

				template[n] = ImageUtil.loadImage(GameView.animDir + animKeys[n]);

				// A mask id of 0 or more merges that image using the alpha byte; without a mask,
				// alpha is applied only when it is strictly between 10 and 240, so 255 or 5 leave
				// the image unscaled.
				if (refer > -1) {
					template[n] = ImageUtil.applyMask(template[n],
							ImageUtil.loadImage(GameView.animDir + refer), alpha);
				}

				else if (alpha < 240 && alpha > 10) {
					template[n] = ImageUtil.scaleAlpha(template[n], alpha);
				}
			}

			/////////////
			// 切图数
			/////////////
			short seqNum = dis.readShort();
			GameCanvas.logDebug("切片个数:   " + seqNum);
			for (int n = 0; n < seqNum; n++) {

				// Each slice names its template by index, followed by x, y, width and height as
				// unsigned bytes, so each value is 0 to 255.
				short i = (short) (dis.readUnsignedByte()); // id 重要
				short x = (short) (dis.readUnsignedByte());
				short y = (short) (dis.readUnsignedByte());
				short w = (short) (dis.readUnsignedByte());
				short h = (short) (dis.readUnsignedByte());
				String id = animKeys[i] + "," + x + "," + y + "," + w + "," + h;

				// The key is recorded before the skip test, so the key list includes slices that
				// are never cropped.
				keys.addElement(id); // 装这些key

				if (animKeys[i] == 1001 || animKeys[i] == 1002 || animKeys[i] == 1003 || animKeys[i] == 1000) { // 跳过1000~1003的资源
					continue;
				}

				Image slice = null;
				if (cache.containsKey(id)) {
					GameCanvas.logDebug("------------------------过滤:  " + n + ", " + animKeys[i]);
				} else {
					slice = ImageUtil.crop(template[i], x, y, w, h);
					// Counts pixels, and the log treats each pixel as four bytes: a 10 by 20 slice
					// adds 200 pixels, about 800 bytes.
					pieceCount += w * h;
					cache.put(id, slice); // 加入缓存
				}

			}

			GameCanvas.logDebug("所有动画用到的小碎图总数---------------------->>>   " + pieceCount + ", "
					+ (pieceCount * 4 / 1024) + "K,,  " + cache.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	////////////////////////////////////////////////
	// 切图 就是在切保存的图片
	public static void loadKeysWithImages(Image[] templates, short[] keyMappings,
			DataInputStream dis, Vector keys) {

		try {

			/////////////
			/////////////
			byte num = dis.readByte();
			GameCanvas.logDebug("num:  " + num);
			short[] animKeys = new short[num];
			for (int n = 0; n < num; n++) {

				// Only the keys are kept; the mask id, the skipped shorts and the alpha are read
				// just to move past them.
				animKeys[n] = dis.readShort();
				dis.readShort();

				byte size = dis.readByte();
				for (int j = 0; j < size; j++) {
					dis.readShort();
				}

				dis.readUnsignedByte();
			}

			/////////////
			// 切图数
			/////////////
			short seqNum = dis.readShort();
			GameCanvas.logDebug("切片个数:   " + seqNum);
			for (int n = 0; n < seqNum; n++) {

				// The index is read as a signed byte here, unlike the unsigned index in loadKeys.
				short i = dis.readByte();
				short x = (short) (dis.readUnsignedByte());
				short y = (short) (dis.readUnsignedByte());
				short w = (short) (dis.readUnsignedByte());
				short h = (short) (dis.readUnsignedByte());
				String id = animKeys[i] + "," + x + "," + y + "," + w + "," + h;

				keys.addElement(id); // 装这些key

				if (animKeys[i] == 1001 || animKeys[i] == 1002 || animKeys[i] == 1003 || animKeys[i] == 1000) {
					cache.put(id, ""); // 过滤的记录
				} else if (cache.containsKey(id)) {
					GameCanvas.logDebug("------------------------过滤:  " + n + ", " + animKeys[i]);
				} else {
					Image slice = null;
					// The template is the one whose keyMappings entry equals the slice key; with
					// no match, the slice stays uncached.
					for (int j = 0; j < keyMappings.length; j++) {
						if (keyMappings[j] == animKeys[i]) {
							slice = ImageUtil.crop(templates[j], x, y, w, h);
							pieceCount += w * h;
							cache.put(id, slice); // 加入缓存
							break;
						}
					}
				}

			}

			GameCanvas.logDebug("所有动画用到的小碎图总数---------------------->>>   " + pieceCount + ", "
					+ (pieceCount * 4 / 1024) + "K,,  " + cache.size());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	////////////////////////////////////////////////
	public static boolean cacheFramesFor(int animKey, int layer) {

		boolean result = false;

		Image template = ImageUtil.loadImage(GameView.animDir + animKey);

		if (template == null) {
			return false;
		} else {
			// layer indexes frameOffsets directly, so it must be 0 or 1.
			for (int j = 0; j < frameOffsets[layer].length; j++) {
				Image tmp = ImageUtil.crop(template,
						frameOffsets[layer][j][0], frameOffsets[layer][j][1],
						frameOffsets[layer][j][2], frameOffsets[layer][j][3]);

				String id = animKey + "," + frameOffsets[layer][j][0] + ','
						+ frameOffsets[layer][j][1] + ','
						+ frameOffsets[layer][j][2] + ','
						+ frameOffsets[layer][j][3]; // 小碎图资源ID  key,x,y,width,height
				cache.put(id, tmp);
			}

			result = true;
		}

		return result;
	}

	public static boolean isFrameDone(SpriteAnimation sprite, short[] seq) {
		return sprite == null ? false : sprite.isLastFrame(seq);
	}

	/**
	 * 走完一个序列
	 */
	public static boolean advanceFrames(SpriteAnimation sprite, short[] seq) {
		return sprite == null ? false : sprite.advance(seq);
	}

	final public void initAnimations() {

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			// Returns at once once animations has been assigned, so the pack is read at most once.
			if (animations != null) {
				return;
			}

			byte[] data = ImageUtil.loadEncodedBytes(GameView.animDir + "1.sp");
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);

			animations = new SpriteAnimation[2];

			// 加載小碎圖資源鍵值
			loadKeys(dis, keys);

			// One byte between the slice table and the frame data is discarded.
			dis.readByte();
			for (int i = 0; i < animations.length; i++) {

				animations[i] = new SpriteAnimation();

				animations[i].readFrames(dis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}

				if (dis != null) {
					dis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
