/*
 * Plays one animation sequence at a point after a delay, a set number of times. The constructor
 * decodes a code into a sprite id and a layer; update is called once per frame and reports when
 * playback is done.
 */
package unnamed;

class FrameTrigger {

	public final static int[] frameCodes = { 52380, 22380, 22380, 62380, 32380,
			32380, 52380, 22380, 62380, 32380, 32380, 0, 12380, 32380, 52380,
			42380, 0, 32380, 52380, 52380, 32381, 12381, 32381, 32381, 22381,
			22381, 0, 52381, 42381, 0, 0, 32381, 52381, 22381, 52381, 42381,
			62381, 52381, 52381, 22381, 0, 42382, 42382, 62382, 22382, 32382,
			42382, 22382, 52382, 52382, 52382, 32382, 52382, 52382, 52382,
			32382, 22382, 0, 12382, 0 };

	short[] frameIds; // 帧序号表
	short spriteId; // 序列号
	byte layer; // 动画层级
	byte delayFrames; // 延迟帧数
	byte repeats; // 重复次数

	FrameTrigger(int code, byte delay, byte loops) {
		frameIds = new short[3];

		// 非在线且非本地模式时，23xx的编号换成表中的编号
		if (!GameCanvas.isOnline() && !GameCanvas.isLocalMode()) {
			// When offline and outside local mode, code 23xx is replaced by table entry xx - 1, so
			// 2301 becomes 52380.
			if (code / 100 == 23) {
				code = frameCodes[code % 100 - 1];
			}
		}

		// The last four digits are the sprite id and the rest is the layer, stored one lower:
		// 52380 gives sprite 2380 and layer 4.
		spriteId = (short) (code % 10000); // 序列号
		layer = (byte) (code / 10000); // 动画层级

		if (layer > 0) {
			layer--;
		}

		delayFrames = delay;
		repeats = loops;

		SpriteAnimation s = GameCanvas.getAnimation(spriteId);
		AnimationLoader.setFrames(s, frameIds, layer);
	}

	public boolean update(int xPos, int yPos) {
		SpriteAnimation s;
		boolean endFrame;

		if (delayFrames > 0) { // 延迟中
			delayFrames--;
			return false;
		}

		s = GameCanvas.getAnimation(spriteId);

		endFrame = false;

		// 不翻转地画出当前帧
		AnimationLoader.updateSprite(s, xPos, yPos, frameIds, false);

		// 是否到达序列终端
		endFrame = AnimationLoader.advanceFrames(s, frameIds);

		// 循环
		if (endFrame && repeats > 0) {
			// With repeats 2, the first sequence end leaves 1 and returns false, and the second
			// returns true; repeats 0 ends at the first end.
			repeats--;
			endFrame = repeats == 0;
		}

		return endFrame;
	}
}
