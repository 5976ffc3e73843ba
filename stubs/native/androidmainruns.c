/* Stand-in for the game's native main library "androidmainruns": NSHMActivity only loads it. */
