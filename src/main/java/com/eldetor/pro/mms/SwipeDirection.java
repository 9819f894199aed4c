package com.eldetor.pro.mms;

// Enumeration for swipe direction
public enum SwipeDirection
{
	// Left to right
	LR,
	// Right to left
	RL,
	// Top to bottom
	TB,
	// Bottom to top
	BT,
	// No swipe
	None
}
