/*
 * Tracks one touch gesture and drives two numbered state machines through the ScriptCore
 * controller. When computeChecksum returns 0, scrollState moves 0→1, 1↔2 around maxOffset, and 2→3
 * on lift. Otherwise, when canHandle accepts offsetY, pullState moves 4→5, 5↔6 around
 * currentOffset, and 6→7 on lift. handleTouchDown must see ACTION_DOWN first to set the start Y
 * and reset both machines. Each transition reports its new number through setMode or setTimeout.
 */
package app.tables;

import android.view.MotionEvent;
import android.widget.AbsListView;

public class PullRefreshHandler
{
	private final float pullRatio = 1.7f;
	private ScriptCore controller;
	private int scrollState = 0;
	/**
	 * 4 is the initial pull state and the value every reset returns to.
	 */
	private int pullState = 4;
	private int listScrollState = 0;
	private int motionAction = 4;
	private int pullStart = 0;
	private int pullEnd = 0;
	/**
	 * The Y position that move distances are measured from; each branch moves it to the finger on
	 * its first move.
	 */
	private float downY = 0;
	private int maxOffset = 0;
	private int currentOffset = 0;
	private boolean topBlocked = false;
	private boolean bottomBlocked = false;

	/**
	 * The last distance taken in the pull branch. It is passed to canHandle on the next event, and
	 * it is reset on down, on lift, and on falling back from state 6.
	 */
	public int offsetY = 0;
	public Boolean downHandled = false;
	public Boolean moveHandled = false;

	public PullRefreshHandler(ScriptCore controller)
	{
		this.controller = controller;
	}

	public void setScrollState(int state)
	{
		this.scrollState = state;

		if(this.scrollState == 0)
			controller.releaseBuffers();
	}

	public int getScrollState()
	{
		return this.scrollState;
	}

	public void setPullState(int state)
	{
		this.pullState = state;

		if(this.pullState == 4)
			controller.flushBuffers();
	}

	public int getPullState()
	{
		return this.pullState;
	}

	public void setMaxOffset(int v)
	{
		this.maxOffset = v;
	}

	public void setCurrentOffset(int v)
	{
		this.currentOffset = v;
	}

	public void setPullStart(int v)
	{
		this.pullStart = v;
	}

	public void setPullEnd(int v)
	{
		this.pullEnd  = v;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.listScrollState = scrollState;

		if(this.listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (!(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || motionAction == MotionEvent.ACTION_UP))
			return;
	}

	public void handleTouchDown(MotionEvent event)
	{
		this.motionAction = event.getAction();

		if (this.motionAction == MotionEvent.ACTION_DOWN)
		{
			downY = event.getY();
			downHandled = false;
			offsetY = 0;
			scrollState = 0;
			pullState = 4;
			// Assigning both fields directly and making these two calls has the same effect as
			// setScrollState(0) followed by setPullState(4).
			controller.releaseBuffers();
			controller.flushBuffers();
		}
	}

	public void handleTouchEvent(MotionEvent event)
	{
		int distanceY = 0;
		int checksum = 0;

		this.motionAction = event.getAction();
		switch (motionAction)
		{
			case MotionEvent.ACTION_MOVE:
				{
					float moveY = event.getY();
					distanceY = (int) (downY - moveY); // positive when the finger moves up, negative otherwise
					// A result of 0 drives scrollState and leaves the switch. A result of 1 also
					// clears downHandled, and canHandle then decides for any non-zero result.
					checksum = controller.computeChecksum();

					if(checksum == 0)
					{
						// The first move in this branch rebases downY, so the distance starts at 0
						// instead of from the original down point.
						if(!(downHandled ? true : false))
						{
							downY = moveY;
							downHandled = true;
							distanceY = 0;
						}

						// limit scroll y
						controller.applyLimit(distanceY);

						int distance = controller.nextId();

						// Each move makes at most one transition. For example, with maxOffset 100:
						// nextId 120 in state 1 gives 2, later 90 gives 1, and exactly 100 changes
						// nothing.
						if(scrollState == 0)
						{
							setScrollState(1);
							controller.setMode(1);
							return;
						}
						// distance passed the threshold
						else if(scrollState == 1 && distance > maxOffset)
						{
							setScrollState(2);
							controller.setMode(2);
							return;
						}
						// distance back below the threshold
						else if(scrollState == 2 && distance < maxOffset)
						{
							setScrollState(1);
							controller.setMode(1);
							return;
						}
						break;
					}
					else if(checksum == 1)
					{
						downHandled = false;
					}

					// Tests the previous offsetY, not the distance just measured.
					if(controller.canHandle(offsetY))
					{
						if (moveHandled == false)
						{
							downY = moveY;
							moveHandled = true;
							distanceY = 0;
						}

						offsetY = distanceY;
						controller.notifyProgress(offsetY);

						// initial state
						if(pullState == 4)
						{
							setPullState(5);
							controller.setTimeout(5);
							return;
						}
						// offset passed the threshold
						else if(pullState == 5 && offsetY > currentOffset)
						{
							setPullState(6);
							controller.setTimeout(6);
							return;
						}
						// offset back below the threshold
						else if(pullState == 6 && offsetY < currentOffset)
						{
							setPullState(5);
							controller.setTimeout(5);
							offsetY = 0;
							return;
						}
					}
					else
					{
						// Clearing this makes the next entry into the pull branch rebase downY
						// again.
						moveHandled = false;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// The branch is chosen again from a fresh computeChecksum and from canHandle on
				// the last offsetY. If neither applies, both machines reset.
				if(controller.computeChecksum() == 0)
				{
					if(scrollState == 2)
					{
						// Only a lift in state 2 reaches 3 and starts a session; a lift in state 1
						// only releases buffers.
						setScrollState(3);
						controller.setMode(3);
						controller.startSession();
						controller.releaseBuffers();
					}
					else if(scrollState == 1)
					{
						controller.releaseBuffers();
					}

					if(controller.isConnected() && !topBlocked)
						controller.pauseSession();					
				}
				else if(controller.canHandle(offsetY))
				{
					if(pullState == 6)
					{
						// Only a lift in state 6 reaches 7 and ends the session.
						setPullState(7);
						controller.setTimeout(7);
						controller.endSession();
						controller.flushBuffers();
					}
					else if(pullState == 5)
					{
						controller.flushBuffers();
					}

					if(!bottomBlocked)
						controller.resumeSession();
				}
				else
				{
					scrollState = 0;
					pullState = 4;
					controller.releaseBuffers();
					controller.flushBuffers();
				}
				
				// Every lift clears the per-gesture fields, so the next gesture starts fresh.
				downHandled = false;
				moveHandled = false;
				offsetY = 0;
				downY = 0;
				break;
			default:
				break;
		}
	}	
}
