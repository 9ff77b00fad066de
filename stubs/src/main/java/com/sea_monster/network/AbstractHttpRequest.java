// Stand-in for the sea_monster HTTP library used by the RongCloud kit: a request (a type only).
package com.sea_monster.network;

public abstract class AbstractHttpRequest {
}
