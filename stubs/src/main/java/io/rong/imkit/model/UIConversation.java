// Stand-in for the RongCloud IM kit's conversation list item (a parameter type only).
package io.rong.imkit.model;

public class UIConversation {
}
