// Stand-in for Umeng's update check answer (a type only).
package com.umeng.update;

public class UpdateResponse {
}
