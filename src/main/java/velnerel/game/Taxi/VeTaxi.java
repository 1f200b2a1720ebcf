/*
 * Simulates and draws the player's taxi: the constructor loads body, equipment-part and boost
 * animations and sets speed, acceleration, brake and grip from the values in var_. Each frame
 * drive() integrates speed by driving state, spends or refills boost and fuel, steers the actual
 * velocity toward the heading with limited grip, handles ramp jumps and boost tiles, then scores
 * traffic violations through addIlegal(), which starts and ends police chases. drawSkidmark()
 * keeps a ring buffer of wheel-track points drawn as fading lines, and draw() renders shadow,
 * boost effects, body and parts.
 */
package velnerel.game.Taxi;

import velnerel.game.Taxi.GG.ArmActivity;
import velnerel.game.Taxi.GG.R;
import velnerel.lib.G;
import velnerel.lib.MMR;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class VeTaxi extends Vehicle {
	static final int MARK_NUM = 60;
	public static int UNKNOWN = -100;
	int nType = UNKNOWN, idx, gr;
	int len;
	boolean bLDrf, bHold, bBoost;
	Timer backTimer, boostTimer;
	MMR[] part = new MMR[4];
	byte[] eqItem;
	MMR landing, boost;
	int dTime, dz, dz0;
	Skidmark[] skidmark = new Skidmark[MARK_NUM];
	int gripState;
	boolean bSndDrift = false;
	boolean bSndBoost = false;
	int passedTile = 0;
	int oldIllegal = 0;
	int brake;

	public VeTaxi(int nType, POS pos, byte[] equip) {
		super(pos);
		speed = 0;
		this.nType = nType;
		// Equipment bytes 20 to 23 select the body parts; a null array gives all zeros, so no
		// parts.
		if (equip == null)
			eqItem = new byte[25];
		else
			this.eqItem = equip.clone();

		bCrash = false;
		landing = new MMR("bst1");
		landing.setLoop(true);
		boost = new MMR("bst");
		boost.setLoop(true);

		if (nType != UNKNOWN)
			reload(nType);

		if (pos != null) {
			this.sx = pos.x;
			this.sy = pos.y;
			// Converts the tile to the world position of its centre: tile x=2 gives (100+25)*SEG.
			x = (pos.x * 50 + 25) * Map.SEG;
			y = (pos.y * 50 + 25) * Map.SEG;
		}

		setDrive();
		aiDrive = -1;
		state = 2;
		gripState = 1;
		mSpeed = var_.speed * 4;
		// Acceleration scales inversely with top speed.
		acc = (int) (Map.SEG * var_.acc / mSpeed);
		brake = var_.brake;
		grip = var_.grip;
		floor = 0;

		for (int i = 0; i < MARK_NUM; i++)
			skidmark[i] = new Skidmark();
	}

	/**
	 * Returns early when that type is already loaded. Negative types use traffic sprites: -1 loads
	 * mmrName[0].
	 */
	public void reload(int nNewType) {
		if (img != null && nType == nNewType)
			return;
		if (nType != UNKNOWN)
			release();
		nType = nNewType;

		if (nType < 0)
			img = new MMR(Traffic.mmrName[-nType - 1]);
		else
			img = new MMR("taxi_" + nType);
		_idxImg = img.imgNum - 16;
		img.setLoop(true);

		for (int i = 0; i < 4; i++) {
			if (nType == 0 && eqItem[i + 20] > 0) { // taxi only
				part[i] = new MMR("tp_" + i + "_" + (eqItem[i + 20] - 1));
				part[i].setLoop(true);
			}
		}
		// Collision half-extents come from frame 4, trimming 7 pixels of width and keeping three
		// fifths of height.
		size.x = (img.img[4].getWidth() - 7) >> 1;
		size.y = ((img.img[4].getHeight() * 3) / 5) >> 1;

	}

	public void release() {
		if (img != null) {
			img.close();
			img = null;
		}
		for (int i = 0; i < 4; i++)
			if (part[i] != null) {
				part[i].close();
				part[i] = null;
			}
	}

	/**
	 * Top speed drops to 200 with no fuel or hull, and halves in state 5, where speed is pushed
	 * negative.
	 */
	void drive() {
		float _mSpeed = mSpeed;
		if (var_.fuel <= 0)
			_mSpeed = 200;
		if (var_.hull <= 0)
			_mSpeed = 200;
		if (this.state == 5)
			_mSpeed /= 2;

		{
			if (!bHold) {

				if (height <= 0) {
					// auto accel for time trial mode
					if (Map.gameType == Map.TRANS && this.state != 5 && this.state != 3
							&& this.speed > 0 && lockedSpeed > 0 && !map.sp.prsAccl && !bBoost && !map.sp.prsBrake) {

						// Keeps speed within 2% of the locked speed: below it accelerates, above
						// it brakes but never under the locked value.
						if (speed < (lockedSpeed * 0.98f))
							this.state = 1;
						else if (speed > (lockedSpeed * 1.02f)) {
							speed = Math.max(speed - brake * map.itv / 300, lockedSpeed);
							_mSpeed = lockedSpeed;
						} else if (var_.bAutoAccel)
							this.state = 1;
						else
							this.state = 2;
					}
					if (this.state == 4) { // brk
						// At zero speed with no velocity, a 500 ms timer must elapse while braking
						// before state 5 is entered.
						speed -= brake * map.itv / 300;
						if (speed <= 0) {
							speed = 0;
							if (vp.x == 0 && vp.y == 0) {
								if (backTimer != null) {
									if (backTimer.getFrame() > 0)
										this.state = 5;
								} else
									backTimer = new Timer(500);
							}
						}
					} else {
						backTimer = null;
						// Negative speed is braked back to zero; on reaching it the state becomes
						// 3.
						if (speed < 0 && (this.state == 2 || this.state == 1)) {
							speed += brake * map.itv / 300;
							if (speed > 0) {
								speed = 0;
								this.state = 3;
							}
						}
					}

					// Each branch moves speed a fraction of the way toward mSpeed; a smaller
					// divisor gives a faster approach, so a boost-tile timer (90) beats held boost
					// (500) and plain throttle (650).
					if (boostTimer != null)
						speed += (mSpeed - speed) * acc * map.itv / (mSpeed * 90);
					else if (bBoost) {
						gr = gr / 2;
						speed += (mSpeed - speed) * acc * map.itv / (mSpeed * 500);
						// Held boost drains its meter unless cash item 3 is enabled, which instead
						// refills it up to maxBoost; an empty meter ends the boost.
						if (!var_.isCashItemEnabled(3)) {
							var_.boost -= map.itv * 100;
						} else {
							var_.boost += map.itv * 50;
							if (var_.boost > var_.maxBoost)
								var_.boost = var_.maxBoost;
						}
						if (var_.boost < 0) {
							var_.boost = 0;
							bBoost = false;
						}
						if (!bSndBoost) {
							if (var_.boost > 3000)
								Sound.play(5, false);
							Sound.play(3, true);
							bSndBoost = true;
						}
					} else if (bSndBoost) {
						Sound.stop(3);
						bSndBoost = false;
					}
					switch (getAngleDif()) {
					// Case 0 is the aligned heading; case 2 starts a slide with reduced grip, and
					// bLDrf records which side the velocity lies on from the sign of the cross
					// product.
					case 0:
						if (gripState == 0) {
							if (this.state == 4)
								gripState = 1;
							else if (this.state == 2)
								speed = getSpeed() * 2;
							else {
								speed -= (speed - getSpeed() * 2) * acc * map.itv / (mSpeed * 650);
							} // drift
						} else { // not sliding
							if (this.state == 1) {
								if (!var_.isCashItemEnabled(2)) {
									// Fuel burns in proportion to speed and frame time, and only
									// actually spent fuel is added to nRunGas.
									int d = (int) ((speed) * map.itv / 100);
									var_.fuel -= d;
									if (var_.fuel < 0)
										var_.fuel = 0;
									else
										map.nRunGas += d;
								} else {
									var_.fuel += map.itv * 100;
									if (var_.fuel > var_.maxFuel)
										var_.fuel = var_.maxFuel;
								}
								speed += (_mSpeed - speed) * acc * map.itv / (mSpeed * 650);
							} else if (this.state == 5)
								speed -= (speed + _mSpeed) * acc * map.itv / (mSpeed * 250);
						}
						break;
					case 1:
						if (gripState == 0) {
							gr = gr * 3 / 5;
							if (this.state == 2)
								speed = getSpeed() * 2;
						}
						break;
					case 2:
						gr = gr * 3 / 5;
						gripState = 0;
						if (this.state == 2)
							speed = getSpeed() * 2;
						else if (this.state == 4)
							speed = 0;
						bLDrf = (dp.x * vp.y - dp.y * vp.x) > 0;
						break;
					}

					// dp is the wanted velocity along the 8-way heading (dir*45 degrees); vp is
					// the actual velocity.
					dp.x = (int) (speed) * MathEx.sin(dir * 45) * map.itv / 2000;
					dp.y = (int) (speed) * MathEx.cos(dir * 45) * map.itv / 2000;

					int ox = dp.x - vp.x, oy = dp.y - vp.y;

					// Each axis of vp moves toward dp by at most gr per frame; once both axes
					// reach it, grip is regained.
					if (ox > gr)
						vp.x += gr;
					else if (ox < -gr)
						vp.x -= gr;
					else
						vp.x = dp.x;
					if (oy > gr)
						vp.y += gr;
					else if (oy < -gr)
						vp.y -= gr;
					else {
						vp.y = dp.y;
						if (vp.x == dp.x)
							gripState = 1;
					}
					// 한계 속도 검사
					if (vp.x >= Map.SIZESEG)
						vp.x = Map.SIZESEG - 1;
					else if (vp.x <= -Map.SIZESEG)
						vp.x = -Map.SIZESEG + 1;
					if (vp.y >= Map.SIZESEG)
						vp.y = Map.SIZESEG - 1;
					else if (vp.y <= -Map.SIZESEG)
						vp.y = -Map.SIZESEG + 1;
					// Ramp tile: vertical speed starts at 1.5 times speed, and fast launches play
					// a sound.
					if (cTile == 38) {
						this.dz = this.dz0 = (int) (speed * 1.5f);
						if (dz0 > 500)
							Sound.play(15, false);
						height = 1;
					}
				} else {
					// Airborne: vertical speed falls by frame time each frame; landing after a
					// launch above 500 triggers a hit effect.
					dz -= map.itv;
					height += dz * map.itv / 100;
					if (height <= 0) {
						height = 0;
						if (dz0 > 500)
							map.setHit(3, x, y);
					}
				}
				x += vp.x;
				y += vp.y;

				// Grip step for the next frame grows with the square of frame time.
				gr = grip * map.itv * map.itv / 340;
				realLength = MathEx.getLength((float) vp.x, (float) vp.y);
				realSpeed = realLength / (2f * map.itv);

				if (cTile == 39 && height <= 0)
					boostTimer = new Timer(1500);
			} // bhold
		} // local

		setPosStat();

		// 경찰 로직
		if (Map.gameType == Map.TRANS && Passenger.map != null && Passenger.map.eventType <= 2) {
			boolean bIlegal = false;

			if (!this.isStop()) {
				// Each one-way tile pair forbids the three headings around one direction; heading
				// 4, 3 or 5 is illegal on tiles 11 and 15.
				if (cTile >= 11 && cTile <= 18)
					if (cTile == 11 || cTile == 15) {
						if (dir == 4 || dir == 3 || dir == 5)
							bIlegal = true;
					} else if (cTile == 12 || cTile == 16) {
						if (dir == 7 || dir == 6 || dir == 5)
							bIlegal = true;
					} else if (cTile == 13 || cTile == 17) {
						if (dir == 7 || dir == 0 || dir == 1)
							bIlegal = true;
					} else {
						if (dir == 1 || dir == 2 || dir == 3)
							bIlegal = true;
					}

				if (passedTile != cTile && !bIlegal) {
					// signal
					if (passedTile >= 15 && passedTile <= 18) {
						if (map.bWalkSignal || passedTile != map.StreetSignal + 10) {
							bIlegal = true;
							addIlegal(10);
						}
						else if (passedTile == map.StreetSignal + 10)
							Passenger.map.bonusPrice.z += 100;
					}

					passedTile = cTile;
				}

				if (speed > 428)
					bIlegal = true;
			}

			// With a 20 ms frame, a violation adds 0.2 per frame and a clean frame removes 0.1,
			// more slowly while chased at higher levels.
			if (bIlegal)
				addIlegal((float) map.itv / 100f);
			else
				addIlegal(-(float) map.itv / (Passenger.map.bChase ? (var_.level * 5 + 200) : 200));
		}
	}

	/**
	 * Below level 10 the meter is always zero. It is clamped to 0 to 100; reaching 100 starts a
	 * chase, and falling under 1 during a chase ends it. oldIllegal is truncated, so it stays 0
	 * only for values under 1.
	 */
	public void addIlegal(float pt) {
		if (Map.gameType == Map.TRANS) {
			if (var_.level < 10)
				var_.fIligal = 0;
			else {
				var_.fIligal = MathEx.clamp(var_.fIligal + pt, 0, 100);
				if (var_.fIligal >= 100 && oldIllegal < 100)
					((Traffic) map).setChase();
				if (var_.fIligal < 1 && oldIllegal > 0 && Passenger.map.bChase) {
					((Traffic) map).resetChase();
					ArmActivity.mInstance.UnlockAchievement(G.getString(R.string.achievement_runner));
					ArmActivity.mInstance.IncrementAchievement(G.getString(R.string.achievement_master_quaterback), 1);
				}
				oldIllegal = (int) var_.fIligal;
			}
		}
	}

	public void drawSkidmark(G g) {
		int i, pId = idx - 1, s, e;
		if (pId < 0)
			pId = skidmark.length - 1;

		// Tracks are laid on the ground when moving forward faster than 30 while sliding, braking
		// or boosting, or backing faster than 30 under throttle.
		if ((height <= 0) && ((this.speed > 30 && ((gripState == 0) || (this.state == 4) || bBoost || boostTimer != null)) || (this.speed < -30 && (this.state == 1 || this.state == 2)))) {
			float cos, sin;
			float d = (float) Math.sqrt(vp.x * vp.x + vp.y * vp.y);
			if (d == 0) {
				cos = MathEx.cos(dir * 45);
				sin = MathEx.sin(dir * 45);
			} else {
				cos = vp.y * 1000 / d;
				sin = vp.x * 1000 / d;
			}
			int x0 = (int) ((x + 15 * cos) / Map.SEG + MainView.cx);
			int y0 = (int) ((y - 10 * sin) / Map.SEG + MainView.cy);

			int x1 = (int) ((x - 15 * cos) / Map.SEG + MainView.cx);
			int y1 = (int) ((y + 10 * sin) / Map.SEG + MainView.cy);

			int preIdx = idx - 1;
			if (preIdx < 0)
				preIdx = MARK_NUM - 1;
			// A new point is stored only when either wheel has moved beyond 4 units from the
			// previous point.
			if (!MathEx.inRange(skidmark[preIdx].l.x - x0, skidmark[preIdx].l.y - y0, 4)
					|| !MathEx.inRange(skidmark[preIdx].r.x - x1, skidmark[preIdx].r.y - y1, 4)) {
				skidmark[idx].l.x = x0;
				skidmark[idx].l.y = y0;
				skidmark[idx].r.x = x1;
				skidmark[idx].r.y = y1;
				idx = (idx + 1) % MARK_NUM;
			}
			dTime += map.itv;
			// Every 200 ms plus jitter a dust hit is spawned near the car.
			if (dTime > 200) {
				map.setHit(4, x - dp.x + MathEx.rand(-12 * Map.SEG, 12 * Map.SEG),
						y - dp.y + MathEx.rand(-12 * Map.SEG, 12 * Map.SEG));
				dTime = MathEx.rand(-50, 50);
			}
			if (!bBoost && !map.isPaused())
				Sound.play(0, true);
		} else {
			// A zero point marks a break in the track, written once per stop, so the lines are not
			// joined across it.
			if (skidmark[pId].l.x != 0) {
				skidmark[idx].l.x = 0;
				idx = (idx + 1) % MARK_NUM;
				Sound.stop(0);
			}
		}

		g.setGLStrokeWidth(5f * G.scaleW);
		g.setGLColor(0xff000000);
		s = idx;
		// Walks from oldest to newest, so newer segments are more opaque, up to alpha 106 at i=58.
		for (i = 1; i < MARK_NUM - 1; i++) {
			g.setGLAlpha(i * 110 / MARK_NUM);
			s = (s + 1) % MARK_NUM;
			e = (s + 1) % MARK_NUM;
			if (skidmark[s].l.x > 0 && skidmark[e].l.x > 0) {
				g.drawLineGL(skidmark[s].l.x - map.fx, skidmark[s].l.y - map.fy, skidmark[e].l.x - map.fx,
						skidmark[e].l.y - map.fy);
				g.drawLineGL(skidmark[s].r.x - map.fx, skidmark[s].r.y - map.fy, skidmark[e].r.x - map.fx,
						skidmark[e].r.y - map.fy);
			}
		}

		g.setGLColor(0xffffffff);
	}

	public boolean draw(G g, boolean bP) {
		int i;
		drawX = x / Map.SEG - map.fx + MainView.cx;
		drawY = y / Map.SEG - map.fy + MainView.cy - height / 60;
		if (speed <= 0 || bP) {
			img.pause();
		} else {
			// Faster driving gives a shorter frame delay: speed 100 gives 125 ms, and above about
			// 167 the delay stays at 80 ms.
			i = (int) (15000 / (speed + 20));
			if (i < 80)
				i = 80;
			img.resume();
			img.setDelay(i);
		}
		for (i = 0; i < 4; i++) {
			if (part[i] != null) {
				part[i].setFrame(img.getFrame());
				part[i].setMotion(img.getMotion());
			}
		}
		// Shadow shrinks with height: at height 1200 the scale is 0.5.
		if (height > 200) {
			float scale = 1 / ((height + 800) / 1000f);
			g.drawImageGLScale(map.shadow, drawX, drawY + height / 60 + 9, scale, scale, 3);
		}
		if (!bHold && (bBoost || boostTimer != null)) {
			boost.setMotion(img.getMotion());
			boost.setDelay(50);
			landing.setMotion(img.getMotion());
			landing.setDelay(50);
			// Boost flame is drawn behind the body and the landing effect in front, both following
			// the body's motion.
			boost.draw(g, drawX, drawY);
		}
		img.draw(g, drawX, drawY);
		for (i = 0; i < 4; i++) {
			if (part[i] != null)
				part[i].draw(g, drawX, drawY);
		}
		if (!bHold && (bBoost || boostTimer != null)) {
			landing.draw(g, drawX, drawY);
			if (boostTimer != null && boostTimer.isNextFrame())
				boostTimer = null;
		}

		if (crashTimer != null && crashTimer.getFrame() > 15)
			crashTimer = null;

		if (imgName != null) {
			g.setModulate(true);
			g.drawImageGL(imgName, drawX, drawY - 45, 3);
			g.setModulate(false);
		}
		return false;
	}

	/**
	 * Releases the parts and boost effects as well as the base vehicle's resources.
	 */
	public void close() {
		super.close();
		for (int i = 0; i < 4; i++) {
			if (part[i] != null) {
				part[i].close();
				part[i] = null;
			}
		}
		if (boost != null) {
			boost.close();
			boost = null;
		}
		if (landing != null) {
			landing.close();
			landing = null;
		}
		skidmark = null;
	}

	class Skidmark {
		POS l = new POS(), r = new POS();
	}
}
