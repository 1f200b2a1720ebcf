package velnerel.game.Taxi;

import java.util.Vector;

import velnerel.game.Taxi.GG.R;
import velnerel.lib.G;
import velnerel.lib.Image;
import velnerel.lib.MMR;
import velnerel.lib.MainViewT;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

//*****************************************************************************
// ClassName    : Lap
// Description  : Lap Mode Class
//*****************************************************************************
public class Lap extends Map {
	Image eventMap;					// MiniMap
	Image imgScore[]=new Image[3]; 	// Score 라벨 이미지
	Image imgMedals[]=new Image[3]; 	// 훈장 이미지
	Image imgMedal;					// 메달이미지의 레퍼런스
	Vector<VeTaxi> ghosts=new Vector<VeTaxi>();// 고스트 Taxi 벡터
	Image imgMarker;				// 미니맵에서 차량의 점
	Image imgFail;

	MMR mmrNewR,mmrClear,mmrSig,mmrIndicator;// 신호/새 기록/클리어 표시 애니메이션
	int nGoalIn=0;					// 골인한 차량 수
	int nThisScore=0;				// 자신의 기록
	/**
	 * Static, so the best score is shared by every Lap instance.
	 */
	static int hiScore=0;           	// High Score
	int ghostScore;					// 고스트 기록
	int DftPoint;					// 드리프트 점수

	Timer lapTimer;					// 랩타임 계산
	Timer drawTimer;		
	int driveType;
	int nNewBGM=R.raw.s03_bg0;		// BGM 랩드라이브

	boolean bLoadSig=true;			// 시그널 로딩
	float miniMapScale=5;			// MiniMap Scale
	float newScale=miniMapScale;	// New MiniMap Scale
	int maxSeg;						// Maximum Segment
	long crashCool=0;				// 크래쉬 이벤트가 연속으로 발생하지 않게 방지

	//============================================================================================
	// constructor
	//============================================================================================
	public Lap(VeTaxi car){
		ScenePLAY.idBGM=0;
		bLoadSig=true;
		myCar=car;											// 차량의 정보
		state=READY; 											// State는 Ready 상태
		var_.medalPrize =-1;							// 훈장 정보는 -1
		// The car stays held until the start signal finishes in stateREADY.
		myCar.bHold = true;									// 차량 정지
		myCar.log =new Ghost(myCar);						// 내 차의 주행 기록
		createCompetingGhosts();							// 게임최초에 다른 Ghost Taxi 와 경쟁 게임 생성

		for(int i=0;i<imgScore.length;i++)					// Score 이미지
			imgScore[i]=Image.loadPng("img/sc"+i);
		for(int i=0;i<3;i++)								// 훈장 이미지
			imgMedals[i]=Image.loadPng("img/ta/"+i);
		eventMap = Image.loadPng("img/"+mapFileName);			// 미니맵 로딩
		imgMarker=Image.loadPng("img/map1");					// Marker 이미지
		imgFail = Image.loadPng("img/fail");					// 실패이미지	

		mmrNewR=new MMR("newr");							// new record, clear, ready/go 신호 애니메이션
		mmrClear=new MMR("clear");
		mmrSig=new MMR("sig");
		var_.fuel =var_.maxFuel ;				// 최대연료,히트, 부스트 
		var_.hull =var_.maxHull ;
		var_.boost =var_.maxBoost ;
		mmrIndicator = mmrSig;
	}

	//============================================================================================
	// destroy [다른 스테이지를 갈때,close]
	//============================================================================================
	@Override
	public void close(){
		super.close();											// 부모클래스의 close

		// Experience and the ghost log are saved before myCar.log is cleared below.
		if(!ScenePLAY.bTestRun && var_.bLogged){			// 테스트가 아닐때 로그인에 따른 플레이어 데이타 정보 업데이트
			if(var_.bQualified)
				var_.addExp(100);							//랩코스를 클리어하면 100
			if(var_.bNewRecord){
				var_.addExp(500);
				myCar.log.save(nThisScore);						// 고스트 기록 저장
			}
			var_.saveUserData();
		}		

		for(VeTaxi ghost:ghosts)	// 메모리 해제 인게임에서 사용된 Bitmap 레퍼런스 제거
			ghost.close();
		ghosts.clear();
		myCar.log = null;

		G.recycle(mmrSig); 		
		G.recycle(mmrNewR); 	
		G.recycle(mmrClear);	 
		G.recycle(eventMap); 
		G.recycle(imgMarker); 
		G.recycle(imgScore); 
		G.recycle(imgMedals); 
		G.recycle(imgFail);
	}
	//============================================================================================
	//  게임최초에 다른 Ghost Taxi 와 경쟁 게임 생성
	//============================================================================================
	void createCompetingGhosts(){

		ghosts.clear();									// Ghost 벡터 지우기

		// The player's own entry is added before the list is read.
		if(!var_.isExist(var_.id))			// 현재 플레이어의 고스트가 없으면 추가
			var_.addGhost("");

		// Ghosts whose log fails to load are dropped and do not count toward ghostScore or rank.
		for(String id:var_.ghostIds){				// 고스트 리스트
			//Ghost 객체 생성
			VeTaxi ghost=new VeTaxi(VeTaxi.UNKNOWN,new POS(),null); 
			ghost.log=new Ghost(ghost);
			if(ghost.log.load(id)){						// 고스트 읽기 
				// ghostScore keeps the best ghost record: the highest in score modes, the lowest
				// non-zero time otherwise.
				if(gameType == DRIFT || gameType == T_DRIFT)
					ghostScore=Math.max(ghostScore,ghost.log.nScore);
				else
					ghostScore=ghostScore==0 ? ghost.log.nScore : Math.min(ghostScore, ghost.log.nScore);
				ghosts.add(ghost);
			}			
		}
		for (VeTaxi g : ghosts) {
			// Each ghost also counts itself, so 11 is used here against 10 for the player's own
			// car in onGoal.
			g.log.setPostPosition(11 - calcOrder(g.log.nScore));
		}
	}
	//============================================================================================
	// fetch rank of this player	[다른 고스트와 이 플레이어 랭킹 비교] 
	//============================================================================================
	int calcOrder(int nThisScore) {
		// Ties count on both sides here, unlike rateCompetition. In time modes the result is how
		// many ghosts have a time not greater than the given score. In score modes (1, 5) it is
		// how many have a score not less than it.
		int nAheader = 0; // Number of ghosts whose score is not less than player's.
		int nBehind = 0; // Number of ghosts whose score is not greater than player's.

		for (VeTaxi g : ghosts) {
			if (g.log.nScore >= nThisScore) nAheader++;
			if (g.log.nScore <= nThisScore) nBehind++;
		}

		if (gameType == DRIFT || gameType == T_DRIFT)
			nBehind = nAheader;

		return nBehind;
	}

	//============================================================================================
	// return my position in real time ranking with ghost
	//============================================================================================
	int getRuntimeRank(int nProgress){
		int nRank=1;
		// Ties in progress go to the player, so rank is 1 plus the number of ghosts strictly
		// ahead.
		for(VeTaxi ghost:ghosts){
			if(ghost.log.nLapProgress>nProgress)
				nRank++;
		}
		return nRank;
	}
	//============================================================================================
	//  update positions of ghosts
	//============================================================================================
	void updateGhosts(){
		float t;
		// Before the start signal creates lapTimer, ghosts are held at time 0.
		if(lapTimer==null)t=0;
		else t=lapTimer.getExactFrame();

		for(VeTaxi ghost:ghosts){
			ghost.log.updatePosition(t);
			ghost.setPosStat();
			checkLap(ghost);
		}
	}
	//============================================================================================
	// 고스트 그리기
	//============================================================================================
	void drawGhosts(G g,int nLayer){
		for(VeTaxi ghost:ghosts){
			if(ghost.floor==nLayer){
				int dx=ghost.drawX-MainView.cx;
				int dy=ghost.drawY-MainView.cy;
				// Ghosts are drawn more transparent near the screen centre, where the player's car
				// is focused. Alpha is 128 plus squared distance / 256, capped at 255. Example:
				// 100 px away gives 128 + 39 = 167, and from about 181 px they are fully opaque.
				g.setGLAlpha(Math.min(255, 128 + ((dx * dx + dy * dy) >> 8)));
				ghost.draw(g,isPaused());
			}
		}
		g.setGLAlpha(255);
	}

	//============================================================================================
	//	add item from item object
	//============================================================================================
	@Override
	void addItem(POS pos, int h) {
		if (pos.x < 0 || pos.y < 0 || pos.x >= x || pos.y >= y)
			return;
		// Items are only placed on tiles whose low byte is at least 10.
		if ((maparray[0][pos.y][pos.x] & 0xff) < 10)
			return;

		tempItem = new Item();
		tempItem.type = 0; //not used
		tempItem.x = pos.x;
		tempItem.y = pos.y;
		// The argument is stored as the item's height. type is left at 0.
		tempItem.h = h; //height

		itemv.add(tempItem);
	}
	//============================================================================================
	//draw
	//============================================================================================
	@Override
	void draw(G g) {
		itv = (int)MainView._dt;
		if (!isPaused()){								// pause 상태가 아닐때 
			// After the finish the player's car replays its own recorded log instead of taking
			// input.
			if(state==FAIL || state==CLEAR)
				myCar.log.updatePosition(lapTimer.getExactFrame());		// 종료 후에는 기록 재생
			else
				myCar.drive();
			setFocus(myCar);								// 포커스가 내차에 가있다 분할 화면 고려 안함
		}
		updateGhosts();
		drawTile(g);													// 배경 타일 그리기
		myCar.drawSkidmark(g);								// 스키드 마크 그리기
		if(myCar.testCollide()){								// 내차의 충돌 체크
			setCrash(myCar.getSpeed());							// 속도에 따른 충돌 처리
			myCar.bCrash=true;										// crash 플래그 세팅
		}
		else
			myCar.posSave();									// 내차의 위치 저장

		// Layer order depends on mapView: with 1 the upper tiles cover floor-0 ghosts but are
		// drawn under floor-1 ghosts and the player. Otherwise they are drawn at alpha 64 over the
		// player.
		if(mapView==1){
			drawGhosts(g,0);									// 1층 고스트 카
			drawUpTile(g);
			drawDownEffect(g);			
			drawGhosts(g,1);									// 2층 고스트 카
			myCar.draw(g,isPaused());
		}
		else{
			drawDownEffect(g);									// 타일 멀티레이어 와 이펙트 그리기
			drawGhosts(g,0);									// 1층에 고스트 
			myCar.draw(g, isPaused());							// 내차 그리기
			g.setAlpha(64);										// 반투명
			drawUpTile(g);										// 타일 멀티레이어 와 이펙트 그리기(장애물)
			drawGhosts(g,1);
			g.setAlpha(255);									//  알파 100 %
		}
		
		// Object tiles are drawn only for rows from 6 above to 8 below the player's row.
		for(int i=myCar.sy-6;i<myCar.sy+9;i++)					// 장애물 그리기 루프
			drawObjTile(g,i);
		drawItem(g);											// 아이템 그리기
		drawUpEffect(g);										// 이펙트 그리기 
		
		switch(state){										// 레디, 클리어, 페일 상태 체크
		case READY:stateREADY(g);break;
		case CLEAR:stateCLEAR(g);break;
		case FAIL:stateFAIL(g);break;
		default:
			if (!isPaused())
				DftPoint += drawDrift(g);			
			if (var_.limitTime < lapTimer.getFrame())
				setState(FAIL);
			myCar.log.updateRecord(false, lapTimer.getFrame());
			checkLap(myCar);												
		}

		// Music chosen in onGoal or setState is applied only a few frames after the result timer
		// starts.
		if (drawTimer != null && drawTimer.getFrame() > 3)			// 드로우 타이머 체크
			ScenePLAY.idBGM = nNewBGM;								// BGM 플래깅

		if (gameType == TIMEATTACK) {										// 랩카운트와 등수 표시
			drawLap(g, 100, 0);
			drawRank(g, 350, 5);
		}
		if (gameType == DRIFT)											// 랩카운트 표시
			drawLap(g, 100, 0);									
		drawMinimap(g, 10, 60, 200);								// 미니맵 그리기 
		drawInfo(g);													// Information 표시
		if(mmrIndicator!=null)										// 신호/새기록/클리어 표시
			mmrIndicator.draw(g, MainView.cx, MainView.cy-100);
	}
	void stateFAIL(G g){
		g.drawImageGL(imgMedal, MainView.cx, MainView.cy - 10, 3);				// 결과 이미지 표시
		if (drawTimer != null && drawTimer.getFrame() > 10)
			ScenePLAY.idBGM = nNewBGM;								// BGM 플래깅
		if (drawTimer.getFrame() > 20) sp.bClose = true;						// 20 프레임보다 크면 스테이지 종료
	}
	void stateCLEAR(G g){
		// The indicator animation is held on its last frame, 6.
		if (mmrIndicator != null && mmrIndicator.getFrame() > 6)	// 마지막 프레임에서 정지
			mmrIndicator.setFrame(6);
		if (imgMedal != null)
			g.drawImageGL(imgMedal, MainView.cx, MainView.cy-10, 3);				// 메달이미지 찍기
		if (drawTimer != null && drawTimer.getFrame() > 10)			//BGM 플래깅
			ScenePLAY.idBGM = nNewBGM;	
		if (drawTimer.getFrame() > 300) sp.bClose = true;						// 300 프레임보다 크면 스테이지 종료

	}
	void stateREADY(G g){
		if (bLoadSig) {									// bLoadSig 플래깅
			bLoadSig = false;
			mmrIndicator.setLoop(false);
			mmrIndicator.setDelay(1000);
			mmrIndicator.setFrame(0);
			// The lap timer is created paused so no time runs during the start signal.
			lapTimer = new Timer(10);
			lapTimer.pause();
		}
		// The signal runs frames 0 to 3, one per second. The race starts once it passes frame 3.
		if (mmrIndicator.getFrame() > 3) {				// 신호가 끝나면 출발
			state = RUN;
			myCar.bHold = false;
			Sound.play(7, false);
			lapTimer.reset();
			myCar.log.updateRecord(true, lapTimer.getFrame());
		}
		else if (mmrIndicator.isNextFrame()) {			// 신호 프레임마다 사운드, 3 이면 BGM 셋팅
			if (mmrIndicator.getFrame() == 3) ScenePLAY.idBGM = R.raw.s03_bg0;
			Sound.play(6, false);
		}
	}
	//============================================================================================
	//check if vehicle goal in
	//============================================================================================
	void checkLap(VeTaxi v) {
		// Checkpoint tiles 28 to 31 must be crossed in order: segLap 0 needs tile 28, segLap 1
		// needs tile 29, and so on, so skipping a checkpoint or driving backwards never advances
		// segLap.
		if (v.cTile == v.log.segLap + 28 && v.cTile < 32)
			v.log.segLap++;
		else if (v.cTile == 27) {
			// Crossing the start line (tile 27) counts a lap only after every segment up to maxSeg
			// has been passed, then starts the segment count again.
			if (v.log.segLap == maxSeg) {
				v.log.segLap = 0;
				if (++v.log.nLap >= var_.lap) {
					if (v == myCar) onGoal();
					else Sound.play(4, false);
					++nGoalIn;
				}
				else if (v == myCar)
					Sound.play(v.log.nLap == var_.lap - 1 ? 7 : 6, false);
			}
		} else if (v.cTile == 35)  //UP
			v.floor = 0;
		else if (v.cTile == 34)  //DOWN
			v.floor = 1;
		else if (v == myCar) {
			if (v.cTile == 32)  //OPEN
				mapView = 0;
			else if (v.cTile == 33)  //CLOSE
				mapView = 1;
		}
		// Progress is kept as a running maximum, so it never goes down when a car reverses or the
		// path lookup fails.
		v.log.nLapProgress=Math.max(getProgress(v), v.log.nLapProgress);
	}
	//============================================================================================
	//draw minimap
	//============================================================================================
	void drawMinimap(G g,int x,int y, int size) {

		if(eventMap!=null){
			float fScale = miniMapScale;
			float r = size / 2;
			// rs converts world coordinates into minimap pixels at the current scale.
			float rs = miniMapScale / 50000.0f;
			float cx = x + r; 								// minimap center x
			float cy = y + r; 								// minimap center y

			float max = 1;

			g.setClip(x, y, size - 1, size - 1);			// 차량 있는 주위에 탑 뷰
			g.setAlpha(170);
			g.drawImageGLScale(eventMap, cx - myCar.x * rs, cy - myCar.y * rs, fScale, fScale, 0);
			g.setAlpha(255);

			cy += 5;

			for (VeTaxi ghost : ghosts) {			// 고스트 순위에 따른 마커 색깔
				// Colours are only updated while racing, so they freeze at the finish. Green means
				// the player is ahead of that ghost, red means behind or tied.
				if(state == RUN)
					ghost.log.color = myCar.log.nLapProgress > ghost.log.nLapProgress ? 0xff00ff00 : 0xffff0000;
				float dx = (ghost.x - myCar.x)*rs;
				float dy = (ghost.y - myCar.y)*rs;
				// max tracks the furthest marker offset, with a 14 px margin for ghost markers, so
				// newScale fits every marker inside the radius.
				max = Math.max(Math.abs(dx) + 14, max);
				max = Math.max(Math.abs(dy) + 14, max);
				g.drawImageGLColor(imgMarker, cx + dx - imgMarker.getWidth()/2, cy + dy - imgMarker.getHeight()/2, ghost.log.color);
			}

			if(gameType==COIN){						// 남은 아이템 표시
				for(Map.Item item:itemv){
					float dx=(item.x*SIZESEG-myCar.x)*rs;
					float dy=(item.y*SIZESEG-myCar.y)*rs;
					max = Math.max(Math.abs(dx), max);
					max = Math.max(Math.abs(dy), max);
					g.drawImageGLScale(itemImg[item.type], cx + dx, cy + dy, 0.5f/fScale, 0.5f/fScale, 3);
				}
			}

			g.drawImageGL(imgMarker, cx, cy, 3);			// 내 차량 마커

			newScale = (r / max) * miniMapScale;

			long twt = 99;									// 프레임 간격에 따른 스케일 보간
			// Moves the scale toward newScale weighted by frame time, then clamps it to 2..4.
			// Example: dt 16, scale 3, newScale 2 gives (3*83 + 2*16)/100 = 2.81.
			miniMapScale = MathEx.clamp((miniMapScale * (twt - MainView._dt) + newScale * MainView._dt) / (twt+1), 2, 4);

			g.setColor(-1);
			g.resetClip();
		}
	}
	//============================================================================================
	//	draw score
	//============================================================================================
	void drawScore(G g, int x, int y) {	
		g.drawImageGL(imgScore[0], x, y - 5, 0);									// SCORE 그리기
		var_.drawTime(g, lapTimer.getFrame(), x + 2, y+17, false);				// 점수를 시간타임 형식으로 표시
	}
	void drawScoreNumber(G g, int x, int y) {
		g.drawImageGL(imgScore[0], x, y - 5, 0);									// SCORE 이미지 그리기
		var_.tnum.drawNumberGLScale(g, DftPoint, x + 118, y+17, 0.6f, 8);		// 드리프트 점수
	}
	//============================================================================================
	//draw highest score	
	//============================================================================================
	void drawHighScore(G g, int x, int y){
		g.drawImageGL(imgScore[1], x, y, 0);										// 최고 스코어 이름표
		var_.drawTime(g, hiScore, x+2, y+17, false);							// 시간 형식으로 출력
	}
	void drawHighScoreNumber(G g, int x, int y){
		g.drawImageGL(imgScore[1], x, y, 0);										// 최고 스코어 이름표
		var_.tnum.drawNumberGLScale(g, hiScore, x+118, y+17, 0.6f, 8);		// 최고 스코어를 숫자로 출력
	}
	//============================================================================================
	// draw Score
	//============================================================================================
	void drawGhostScore(G g, int x, int y){
		g.drawImageGL(imgScore[2], x, y, 0);										// 고스트 스코어 이름표
		var_.drawTime(g, ghostScore, x+2, y+17, false);							// 고스트 기록
	}
	//============================================================================================
	// draw limit time
	//============================================================================================
	void drawLimitTime(G g, int TotalTime, int x, int y) {
		var_.drawTime(g, TotalTime - lapTimer.getFrame(), x, y, true);			// 남은 제한 시간
		if (TotalTime - lapTimer.getFrame() < 0)
			setState(FAIL);														// 시간 오바시 실패 상태
	}
	//============================================================================================
	//  draw information
	//============================================================================================
	void drawInfo(G g) {
		switch (gameType) {
		case TIMEATTACK:
			var_.drawTime(g, lapTimer.getFrame(), 10, 60, true);			// 랩 타임
			if (var_.limitTime - lapTimer.getFrame() < 0)						// 제한 시간 초과 시 실패
				setState(FAIL);
			drawHighScore(g, 180, 10);													// 최고 기록 표시
			break;
		case DRIFT:
		case T_DRIFT:
			drawLimitTime(g, var_.limitTime, 10, 60);							// 남은 제한 시간
			drawScoreNumber(g, 340,10);
			drawHighScoreNumber(g,180,10);
			break;
		case TUTOR: drawLimitTime(g,var_.medal[0], 310,10);
			drawHighScore(g,180,10);
			if(ghostScore>0) drawGhostScore(g,500,10);
			break;
		case T_RACE:
			drawLimitTime(g, var_.limitTime, 10, 60);
			drawScore(g, 340, 10);
			drawHighScore(g, 180, 10);
			if(ghostScore>0) drawGhostScore(g,500, 10);
			break;
		case COIN:
			drawLimitTime(g, var_.limitTime, 10, 60);
			drawScore(g, 340, 10);
			drawHighScore(g, 180, 10);
			if(ghostScore>0) drawGhostScore(g,500, 10);
			//draw remain item count
			int itemNum=itemv.size();	
			// Collecting every item clears the stage through setState(CLEAR), which runs onGoal.
			if (itemNum == 0) {														//아이템이 모두 없어지면 클리어 상태
				setState(CLEAR);
				break;
			}
			var_.tnum.drawNumberGL(g, itemNum, MainView.cx, 80, 3);
		}
		
		if (nThisScore > 0)															// 자신의 기록 표시
		{
			if (gameType != DRIFT && gameType != T_DRIFT)
				var_.drawTime(g, nThisScore, 325, 70, true);
			else
				var_.tnum.drawNumberGL(g, nThisScore, 400, 70, 1);
		}
	}
	//============================================================================================
	// 랩 카운트 표시
	//============================================================================================
	void drawLap(G g, float x, float y) {
		// The lap shown is capped at the total, so it does not exceed it after the final lap.
		var_.lvNum.drawNumberGL(g, Math.min(myCar.log.nLap+1,var_.lap),			// 랩 카운트
				x - 18, y + 15, 1);
		g.drawImageGL(sp.mainUI[17], x, y + 20, 1);
		var_.lvNum.drawNumberGL(g, var_.lap, x + 20, y+15, 1);	// 전체 랩 수
	}
	//============================================================================================
	// 순위 표시
	//============================================================================================
	void drawRank(G g, float x, float y) {

		//draw current rank
		int nRank; 
		// While racing the rank comes from live progress. After the finish it comes from the final
		// score; a race failed before the goal has no score and ranks last.
		if(this.state == RUN)
			nRank=getRuntimeRank(myCar.log.nLapProgress);								// 주행 중 실시간 순위
		else																				// 종료 후 기록 순위
			nRank=nThisScore == 0 ? ghosts.size()+1 : calcOrder(nThisScore)+1;

		var_.tnum.drawNumberGLScale(g, nRank, x , y, 1.75f, 16);			// 현재 순위
		x += 70;
		g.drawImageGL(sp.mainUI[17], x + 5, y + 35, 16);
		var_.lvNum.drawNumberGL(g, ghosts.size() + 1, x + 20, y + 28, 16);	// 전체 차량 수
	}
	//============================================================================================
	//평가 및 경쟁력
	//============================================================================================
	boolean rateCompetition(int nThisScore,boolean bScore) {					// 경쟁 비교 계산 및 평가
		int nAheader = 0; // Number of ghost who score is greater than player.
		int nBehind = 0; // Number of ghost who score is less than player.
		int medal=-1;

		// Strict comparisons: a tied ghost counts neither ahead nor behind.
		for (VeTaxi g : ghosts) {
			if (g.log.nScore > nThisScore) nAheader++;
			if (g.log.nScore < nThisScore) nBehind++;
		}

		// In time modes a lower score is better, so the two counts are swapped.
		if(!bScore){
			int tmp=nAheader;
			nAheader=nBehind;
			nBehind=tmp;
		};

		// Later checks override earlier ones. Example: 0 ghosts ahead and 6 behind gives gold. 1
		// ahead and 3 behind gives silver.
		if(nAheader<=2 && nBehind>=1) medal=0;//BRONZE
		if(nAheader<=1 && nBehind>=3) medal=1;//SILVER
		if(nAheader==0 && nBehind>=5) medal=2;//GOLD
		var_.medalPrize =medal;
		return prepareMedal(medal);								// 시상식 
	}
	//============================================================================================
	// 평가 메달 
	//============================================================================================
	boolean rateMedal(boolean bScore) {							// 훈장 메달 계산및 평가 bScore체크
		int medal=-1;

		if(bScore){
			// hiScore was already updated by onGoal before this call, so the new best is the one
			// rated.
			if(hiScore>=var_.medal[2])	medal=2;		// Gold
			else if(hiScore>=var_.medal[1])	medal=1;	// Silver
			else if(hiScore>=var_.medal[0])	medal=0;	// Bronze
		}
		else{
			// In time modes any time slower than the silver threshold still earns bronze.
			if(hiScore<=var_.medal[2])	medal=2;		// Gold
			else if(hiScore<=var_.medal[1])	medal=1;	// Silver
			else	medal=0;			// Bronze
		}

		// A medal not better than the one the player already holds is not awarded again, though
		// the medal image is still shown.
		var_.medalPrize = medal < var_.getMedal?-1:medal;


		return prepareMedal(medal);								// 시상식 메달레퍼런스 
	}
	//============================================================================================
	//시상식 레퍼런스
	//============================================================================================
	boolean prepareMedal(int medal){							// 시상식 게임에 근거해서 메달 레퍼런스 
		boolean prepared=false;

		if(medal>=0){
			if(var_.bNewRecord)
				mmrIndicator=mmrNewR;
			imgMedal = imgMedals[medal];
			Sound.play(14,false);
			prepared=true;
		}
		return prepared;
	}
	//============================================================================================
	//check goal
	//============================================================================================
	void onGoal() {
		int tLapTime = lapTimer.getFrame();
		DftPoint += driftPt + driftCnt;
		// The score is the lap time in time modes and the drift points in modes 1 and 5.
		nThisScore = (gameType != DRIFT && gameType != T_DRIFT) ? tLapTime : DftPoint;
		myCar.log.updateRecord(true, tLapTime);
		myCar.bHold = true;
		Sound.stop(0);
		resetDrift();
		boolean bQualified = (var_.bQualified = var_.limitTime >= tLapTime);
		boolean bMoreMedal = false;

		switch (gameType) {
		case TIMEATTACK:
		case TUTOR:
		case T_RACE:
		case COIN:
		{
			bQualified = var_.bQualified =
					tLapTime <= var_.limitTime & bQualified;				// 주어진 랩타임 만큼 이내에 골인하는지 확인

			// In time modes hiScore 0 means no record yet, since any real time is larger.
			if(hiScore==0 || hiScore > tLapTime){					//하이스코어 체크
				hiScore = tLapTime;										// 최고 기록 갱신
				var_.bNewRecord = true;
				if (gameType != TIMEATTACK) 						// 경쟁 모드가 아닐때 메달 평가
					bMoreMedal = rateMedal(false);				
			}

			if (var_.bQualified && gameType == TIMEATTACK)
				bMoreMedal = rateCompetition(tLapTime,false);				// 고스트 순위로 메달 평가
		}
		break;
		case DRIFT:
		case T_DRIFT:
		{
			bQualified = var_.bQualified =
					nThisScore >= var_.limitScore & bQualified;				// 최소 점수 이상인지 확인

			if (hiScore < nThisScore) {
				hiScore = nThisScore;
				var_.bNewRecord = true;
				if (gameType != DRIFT) 						// 경쟁 모드가 아닐때 메달 평가
					bMoreMedal = rateMedal(true);
			}

			if (var_.bQualified && gameType == DRIFT)
				bMoreMedal = rateCompetition(DftPoint,true);				// 고스트 순위로 메달 평가
		}
		break;
		}

		if (var_.bNewRecord) {
			if (!bMoreMedal)
			{
				mmrIndicator= mmrNewR;									// 새 기록 표시
				Sound.play(13,false);									// 뉴레코드 출력
			}
			else nNewBGM = R.raw.s06_bright;							// 메달 획득 시 밝은 음악
		}
		if (var_.bQualified && !var_.bNewRecord) {			// 클리어
			mmrIndicator= mmrClear;										// 클리어 표시
			Sound.play(4,false);
		}
		if (!var_.bQualified) {									// 조건을 못 지켰을 때
			mmrIndicator= null;
			imgMedal = imgFail;											// 실패 이미지
			state = FAIL;
			nNewBGM = R.raw.s07_fail;									// 실패 노래
		}
		else{
			// state is set directly instead of through setState, which would call onGoal again.
			state = CLEAR;
			mmrIndicator.setFrame(0);
		}
		if (gameType == DRIFT || gameType == TIMEATTACK)
			nNewBGM = bMoreMedal ? R.raw.s06_bright : R.raw.s07_fail;

		// stateCLEAR and stateFAIL read this timer to switch music and close the stage.
		drawTimer = new Timer(200);										// 결과 표시 타이머
		myCar.log.setPostPosition(10 - calcOrder(nThisScore));			// 내 차의 순위 기록

	}
	//============================================================================================
	// 맵 어레이 정보 읽기
	//============================================================================================
	@Override
	void initMap(){
		//initialize maximum segment
		for(int j=0;j<y;j++)
			for(int i=0;i<x;i++){
				int temp=getTileBase(0,i,j);
				// maxSeg is the highest checkpoint tile present minus 27, so a map with tiles 28
				// to 30 needs 3 segments per lap.
				if(temp>27 && temp<32 && temp-27>maxSeg){
					maxSeg=temp-27;
				}
			}

		// Kept at least 1 so a lap always needs at least one checkpoint.
		if(maxSeg<=0) maxSeg=1;	//maximum segment is 0 : error

		//look for start position
		for(int j=0;j<y;j++)
			for(int i=0;i<x;i++){
				// The first start-line tile found in row-major order is the top-left end of the
				// line. If the next tile to the right is also 27, the line is horizontal,
				// otherwise vertical.
				if(getTileBase(0, i,j)==27){
					if(getTileBase(0,i+1,j)==27){
						int n;
						for(n=1;getTileBase(0,i+n,j)==27;n++);
						// The car is placed at the centre of the middle tile of the run. Example:
						// a run of 5 tiles starting at i=3 puts it on tile 3 + (5-1)/2 = 5.
						myCar.setPOS(((n-1) / 2 + i) * SIZE * SEG + (SIZE >> 1) * SEG, SIZE * j * SEG + (SIZE >> 1) * SEG);
						myCar.setDir(0);
					}
					else {
						int n;
						for(n=1;getTileBase(0,i,j+n)==27;n++);
						myCar.setPOS(SIZE * i * SEG + (SIZE >> 1) * SEG, ((n-1) / 2 + j) * SIZE * SEG + (SIZE >> 1) * SEG);
						myCar.setDir(2);						
					}
					if (gameType == TIMEATTACK)
						generateLapInfo();
					return;
				}
			}
	}

	//============================================================================================
	//	generate complete lap information of start position
	//============================================================================================
	void generateLapInfo(){
		//path find
		myCar.pathfind=new AStarPathFind(x,y,2,this);

		myCar.pathfind.bIllegal = false;
		myCar.pathfind.bLapMode = true;
		myCar.setPosStat();
		// The path runs from one cell behind the car to one cell ahead in its heading. getProgress
		// reads finalCost from it.
		myCar.pathfind.setStartCell(myCar.sx - _dx[myCar.dir], myCar.sy - _dy[myCar.dir], 0);
		myCar.pathfind.setEndCell(myCar.sx + _dx[myCar.dir], myCar.sy + _dy[myCar.dir], 0);
		myCar.pathfind._Find();
	}
	//============================================================================================
	// 진행 사항
	//============================================================================================
	int getProgress(VeTaxi car){
		// Progress packs lap, segment and path distance into one int so a single comparison ranks
		// cars. Example: nLap 1, segLap 2, finalCost 40000 gives 10,000,000 + 200,000 + 60,000 =
		// 10,260,000. Without a path (non-competition modes) only the lap and segment parts count.
		int nLapCost = car.log.nLap * 10000000 + car.log.segLap * 100000;

		if (myCar.pathfind != null){
			AStarPathFind.Cell nav;

			try {
				nav = myCar.pathfind.get(car.sx, car.sy,car.floor);
				if (nav == null) return nLapCost;
			}
			catch (Exception e) {return nLapCost;}

			nLapCost += 100000-nav.finalCost;
		}
		return nLapCost;
	}
	//============================================================================================
	// 일시 멈춤 
	//============================================================================================
	@Override
	void pause() {
		super.pause();
		MainViewT.bCanvasEnable = true;
		if (state == READY)
			mmrIndicator.pause();
		else
			lapTimer.pause();
	}
	//============================================================================================
	// 일시 정지 해제
	//============================================================================================
	@Override
	void resume() {
		super.resume();
		MainViewT.bCanvasEnable = false;
		if (state == READY)
			mmrIndicator.resume();
		else
			lapTimer.resume();
	}
	//============================================================================================
	// set the state
	//============================================================================================
	@Override
	void setState(int newState){
		// Once cleared or failed, further requests are ignored, so onGoal and the fail setup run
		// only once per stage.
		if (state == FAIL || state == CLEAR) return;

		switch(newState){
		// A clear request goes through onGoal, which may still end in the fail state when the
		// limit is not met.
		case CLEAR: onGoal(); break;
		case FAIL:
			mmrIndicator = null; 
			imgMedal = imgFail;
			drawTimer = new Timer(200);
			state = FAIL;
			nNewBGM = R.raw.s07_fail;
		}
	}
	//============================================================================================
	// set crash to car and player
	//============================================================================================
	private void setCrash(float speed) {

		// Impacts below speed 30 do nothing.
		if(speed<30.0f)
			return;



		if(!var_.isCashItemEnabled(1)){
			if (speed > 30.0f)
				var_.hull =
					(int)(var_.hull - (speed - 30.0f) * (speed - 30.0f) * 8.0f);

			if (var_.hull < 0) var_.hull = 0;			
		}

		// The hit effect fires at most once per 300 ms however many collisions occur.
		if(crashCool < System.currentTimeMillis()){
			setHit(1, myCar.x, myCar.y);
			crashCool = System.currentTimeMillis() + 300;
		}
	}

	//*****************************************************************************
	// Subclass : Item -  Map.Item 하위 클래스
	//*****************************************************************************
	class Item extends Map.Item {
		//============================================================================================
		// Subclass : Item control
		//============================================================================================
		@Override
		boolean ctrl() {
			boolean hit = false;

			// An item is picked up when it is drawn within 30 px of the screen centre, where the
			// player's car is, after an offset of h/60, and its height is within 3000 of the
			// car's.
			if (drawX > MainView.cx - 30 && drawX < MainView.cx + 30
					&& drawY + h / 60 > MainView.cy - 30 && drawY + h / 60 < MainView.cy + 30
					&& Math.abs(myCar.height - h) < 3000) {
				Sound.play(19,false);
				setHit(2, x * SIZESEG + (SIZESEG >> 1), y * SIZESEG + (SIZESEG >> 1) - h*17);
				hit = true;
			}
			return hit;
		}
	}
}
