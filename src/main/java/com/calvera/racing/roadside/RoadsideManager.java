package com.calvera.racing.roadside;

import com.calvera.engine.camera.Camera;
import com.calvera.engine.scene.Scene3D;
import com.calvera.engine.scene.sprite.ModelSprite;
import com.calvera.racing.car.RoadsideObjects;
import com.calvera.racing.config.GameManager;

/**
 * There is one current scroller, plus a next one during a handover. The four strips and the arrow
 * mark the point where one scroller ends.
 */
public class RoadsideManager
{
	/**
	 * busy is static. It turns true once the strip and arrow are placed near the end of the
	 * current scroller. It turns false while the scroller runs freely or when a handover finishes.
	 */
	public static boolean busy;
	private static Scene3D scene;
	
	private ScrollingProp current, next;
	private int count;
	private ModelSprite arrowRoot, arrowNear, arrowFar;

	private int delaySpawnCounter = 0;
	// scroller kinds: 1 fence, 2 hedge, 3 bush, 4 pylon
	private final int[] kindSequence = new int[] {1, 2, 3, 4};
	// index into kindSequence; also selects the strip and the arrow
	private int kindCounter = 1;	
	
	private FenceScroller fence;
	private HedgeScroller hedge;
	private BushScroller bush;
	private PylonScroller pylon;
	
	private GrassStrip grass;
	private SignStrip sign;
	private TreeStrip tree;
	private GuardrailRow guardrail;
	
	public static RoadsideObjects track;

	public RoadsideManager(final Scene3D _scene)
	{
		scene = _scene;
		
		fence = new FenceScroller();
		hedge = new HedgeScroller();
		bush = new BushScroller();
		pylon = new PylonScroller();
		grass = new GrassStrip();
		sign = new SignStrip();
		tree = new TreeStrip();
		guardrail = new GuardrailRow();
		track = new RoadsideObjects();
		
		// setup must run before arrowRoot is added to the scene and before reset hides it.
		setup(scene);
		scene.addNode(arrowRoot);
		
		reset();
	}

	public void reset()
	{
		fence.reset();
		hedge.reset();
		bush.reset();
		pylon.reset();
		// layout calls start, so the strips are started here. The attachTo calls in placeInitial
		// then mark them not started.
		grass.layout();
		sign.layout();
		tree.layout();
		guardrail.layout();
		track.refresh();
		
		arrowRoot.setVisible(false);
		
		busy = false;

		// Everything is attached at first. Only fence is at its anchor; the rest sit 100 back in
		// depth until update clears them on its second call.
		placeInitial();

		
		delaySpawnCounter = 0;
		// Fence starts as current with kindCounter 1, so the first spawn uses kindSequence[1], the
		// hedge.
		current = fence;
		next = null;
		// the distance where the
		// next roadside props spawn
		count = 6000;
		kindCounter = 1;
	}

	private void placeInitial()
	{
		// -----------
		// scrollers
		// -----------
		// spawn first roadside props
		// specially we must put the
		// first fence to where it can
		// be "seen". the other props
		// are attached but pushed back
		// in depth
		fence.setAnchor(0, 6000);
		fence.attachTo(scene.getRoot());
	
		hedge.attachTo(scene.getRoot());
		hedge.shiftDepth(-100);
		bush.attachTo(scene.getRoot());
		bush.shiftDepth(-100);
		pylon.attachTo(scene.getRoot());
		pylon.shiftDepth(-100);
		
		// ------------
		// strips
		// ------------
		grass.attachTo(scene.getRoot());
		grass.shiftDepth(-100);
		sign.attachTo(scene.getRoot());
		sign.shiftDepth(-100);
		tree.attachTo(scene.getRoot());
		tree.shiftDepth(-100);
		guardrail.attachTo(scene.getRoot());
		guardrail.shiftDepth(-100);
	}

	// --------------------------------------
	// setup, create the (hidden) arrow on
	// the road indicating the merge location.
	// --------------------------------------
	public void setup(final Scene3D _scene)
	{
		arrowRoot = new ModelSprite(GameManager.resources.connection);
		arrowNear = new ModelSprite(GameManager.resources.hengliang);
		arrowFar = new ModelSprite(GameManager.resources.hengliang0);
		
		arrowRoot.addChild(arrowNear);
		arrowRoot.addChild(arrowFar);
		
		arrowNear.translate(0, 8, -10);
		arrowFar.translate(0, 8, -20);
		arrowRoot.setVisible(false);
	}

	// -------------------------------------------------
	// when both current and next scrollers exist, drop
	// current and let next take its place; otherwise
	// spawn the scroller of the given kind as next,
	// anchored after the current one.
	// -------------------------------------------------
	public void spawn(int sideKind)
	{
		Scene3D gameScene = scene;
		// update calls spawn(-1) only while next is set, so that call always takes this branch.
		if (current != null && next != null)
		{
			//	remove current, the next become current
			current.resetTransform();
			//	scroller is free again
			busy = false;
			current = next;
			next = null;
		}
		else if(next == null)
		{
			//	take the scroller of the requested kind
			next = scrollerFor(sideKind);
			//	reset next and stop current
			next.reset();											
			// current stops recycling pieces but is still scrolled until the handover.
			current.stop();
			//	attach next to root
			next.attachTo(gameScene.getRoot());
			//	prepare the next anchor
			next.setAnchor(count, count + 6000);
			count += 6000;
			
			// kindCounter still has the value that picked this kind, because update increments it
			// after spawn. next lines up with the tail of the strip update attached for the same
			// value.
			if (kindCounter == 3)
			{
				next.moveTo(tree.getTailY());
			}
			
			else if (kindCounter == 2)
			{
				next.moveTo(sign.getTailY());
			}
			
			else if(kindCounter == 0)
			{
				next.moveTo(guardrail.getTailY());
			}
			
			else
			{
				next.moveTo(grass.getTailY());
			}
			
		}
	}

	// -------------------------
	// get proper scroller to
	// scroll
	// -------------------------
	public ScrollingProp scrollerFor(final int kind)
	{
		ScrollingProp scroller = null;
		// Kinds 1 to 4 give fence, hedge, bush and pylon. Any other value gives null.
		switch(kind)
		{
		case 1:
			scroller = fence;
			break;
		case 2:
			scroller = hedge;
			break;
		case 3:
			scroller = bush;
			break;
		case 4:
			scroller = pylon;
			break;
		default:
			scroller = null;
			break;
		}
		return scroller;
	}

	// -------------------------------------------------
	// show the arrow for the current kind in front of
	// the head of the current scroller.
	// -------------------------------------------------
	public void showArrow()
	{
		// Only kinds 1 and 2 show an arrow. For 0 and 3 the arrow keeps its previous visibility.
		if(kindCounter == 1)
		{
			arrowRoot.setVisible(true);
			arrowRoot.setModel(GameManager.resources.connection);
			arrowNear.setVisible(true);
			arrowFar.setVisible(false);
			
			// The arrow is centred on x and placed 118 above the head piece of current.
			arrowRoot.setOffset(-arrowRoot.getWidth() / 2, current.getHeadY() + 118, 0);
		}
		else if(kindCounter == 2)
		{
			arrowRoot.setVisible(true);
			arrowRoot.setModel(GameManager.resources.connection0);
			arrowNear.setVisible(false);
			arrowFar.setVisible(true);
			
			arrowRoot.setOffset(-arrowRoot.getWidth() / 2, current.getHeadY() + 118, 0);
		}
	}

	public void update()
	{
		// The counter keeps growing past 2, so the clearing below runs once per reset.
		delaySpawnCounter++;

		// on the second update, clear the props
		// that were attached in placeInitial
		if(delaySpawnCounter == 2)
		{
			hedge.resetTransform();
			bush.resetTransform();
			pylon.resetTransform();
			// start also marks the strips started, so the tail checks below skip them until the
			// next attachTo.
			grass.start();
			sign.start();
			tree.start();
			guardrail.start();
			
		}

		Camera camera = scene.getCamera();
		// hide the arrow (which is actually under the view)
		// ---------------
		// hide arrow
		// ---------------
		if(arrowRoot.isVisible() && arrowRoot.getY() < camera.getPosition().y)
		{
			arrowRoot.setVisible(false);
		}
		
		// -----------------
		//	strips
		// -----------------
		if(!grass.isStarted() && grass.getTailY() < camera.getPosition().y - 10)
		{
			grass.start();
		}
		
		if(!sign.isStarted() && sign.getTailY() < camera.getPosition().y - 10)
		{
			sign.start();
		}
		
		if(!tree.isStarted() && tree.getTailY() < camera.getPosition().y - 10)
		{
			tree.start();
		}
		
		if(!guardrail.isStarted() && guardrail.getTailY() < camera.getPosition().y - 10)
		{
			guardrail.start();
		}
		// -----------------
		//	scrollers
		// -----------------
		if(next == null)
		{
			//	current scroller in use
			if(GameManager.gameData.runCoins < current.getCullLimit() -400)
			{
				current.scroll();
				//	current scroller free
				busy = false;
			}
			else
			{
				//	current scroller busy
				if(!busy)
				{
					//	attach strips
					if(kindCounter == 0)
					{
						guardrail.attachTo(scene.getRoot());
						// advance sets the group offset to the head y, so the strip begins at the
						// head of current.
						guardrail.advance(current.getHeadY());
					}
					else if(kindCounter == 1)
					{
						grass.attachTo(scene.getRoot());
						grass.advance(current.getHeadY());
					}
					
					else if(kindCounter == 2)
					{
						sign.attachTo(scene.getRoot());
						sign.advance(current.getHeadY());
					}
					
					else if(kindCounter == 3)
					{
						tree.attachTo(scene.getRoot());
						tree.advance(current.getHeadY());
					}
					
					busy = true;
					showArrow();
				}
			}
			// Past the cull limit the next kind spawns. kindCounter then wraps modulo 4: 1, 2, 3,
			// 0, 1 and so on.
			if (GameManager.gameData.runCoins > current.getCullLimit())
			{
				spawn(kindSequence[kindCounter]);
				kindCounter = (kindCounter + 1) % kindSequence.length;
			}
			
		}
		else
		{
			current.scroll();
			next.scroll();
			//	once current is behind the camera,
			//	let next take its place
			if(current.getHeadY() < camera.getPosition().y)
			{
				spawn(-1);
			}
		}
	}
}
