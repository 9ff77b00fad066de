// Stand-in for the sea_monster HTTP library used by the RongCloud kit: a request failure.
package com.sea_monster.exception;

public class BaseException extends Exception {
}
