/* Stand-in for dkplayer's PlayerFactory: the kind of player a video view would make. A plain stand-in; no player is rebuilt. */
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory {
}
