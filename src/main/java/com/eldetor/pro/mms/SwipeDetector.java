package com.eldetor.pro.mms;

import android.view.MotionEvent;
import android.view.View;

// Detect a swipe gesture depending on distance and direction
public final class SwipeDetector implements View.OnTouchListener
{
	// Private members for internal calculation
	private float startY;
	private float startX;
	private float endY;
	private float endX;
	private SwipeDirection direction;
	
	// Public method for telling whether a swipe was detected
	public final boolean isSwipe()
	{
		// direction stays None until a MOVE event passes a threshold.
		boolean swipeResult = direction != SwipeDirection.None;
		return swipeResult;
	}
	
	// Public method for telling the direction of swipe
	public final SwipeDirection getDirection()
	{
		return direction;
	}
	
	// Swipe detector constructor
	public SwipeDetector()
	{
		// Initialize default values for swipe direction
		this.direction = SwipeDirection.None;
	}
	
	/**This method is used to detect the touch events made
	 on the screen 
	 PARAMETERS:
	 v: 				This is the View which the user has touched
	 event:			This is the event which forms the touch event
	 RETURNS
	 True if the touch event was consumed, otherwise false 
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Local variables
		boolean result = false;
		// Switch based on event action
		switch (event.getAction())
		{
		// Case where finger is placed down on the screen
		case MotionEvent.ACTION_DOWN:
		{
			// Set the coordinates of start
			this.startX = event.getX();
			this.startY = event.getY();
			// Each new touch resets direction, so isSwipe only reports the current gesture.
			this.direction = SwipeDirection.None;
			break;
		}
		// Case where finger is moved across screen
		case MotionEvent.ACTION_MOVE:
		{
			// Get the end coordinates
			this.endX = event.getX();
			this.endY = event.getY();
			// Get difference between start and end points
			float xDif = this.startX - this.endX;
			float yDif = this.startY - this.endY;
			// X swipe is perfomed, check is this intentional
			if (Math.abs(xDif) > 250.0F)
			{
				// The swipe was to the right
				if (xDif < 0.0F)
				{
					// Set swipe left to right
					this.direction = SwipeDirection.LR;
					result = true;
				}
				// The swipe was to the left
				else if (xDif > 0.0F)
				{
					// Set swipe right to left
					this.direction = SwipeDirection.RL;
					result = true;
				}
			}
			// Check if there was movement in y axis
			else if (Math.abs(yDif) > 80)
			{
				// Set swipe down
				if (yDif < 0)
				{
					// Set swipe top to bottom
					this.direction = SwipeDirection.TB;
				}
				// Set swipe up
				else if (yDif > 0)
				{
					// Set swipe bottom to top
					this.direction = SwipeDirection.BT;
				}
			}
			else
			{
				// Movement under both thresholds is consumed without setting a direction.
				result = true;
			}
			break;
		}
		}
		// Return the final result
		return result;
	}
}
