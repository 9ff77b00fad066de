/*
 * Turns a feed event into display text. getMessage reads the kind field to pick a localized string
 * from the application's resources, and for comment events fills that string with the first
 * comment of pin. The argument selects between two tables: 1 for board and pin activity with kinds
 * 0 to 13, and 2 for update notices with kinds 0 and 1.
 */
package com.cysanix.pai.saitu.data;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.SaituApplication;

public class FeedMessage {
    public String text = "";
    public int type = 1;
    public String title = "";
    public int status = 1;

    public int kind = 0;
    public String boardName = "";
    public String boardUrl = "";
    public String pinName = "";
    public String pinUrl = "";
    public UserData actor = new UserData();

    public BoardDetail board=new BoardDetail();
    public PinData pin=new PinData();

    public NameDescPair boardInfo = new NameDescPair();
    public UserData target = new UserData();
    public int count = 0;
	public int flag=0;
	

	/**
	 * The type parameter hides the type field, so only the argument decides the table. Any type
	 * other than 1 or 2, or a kind with no case, returns the empty text.
	 */
	public String getMessage(int type){
		
		String text="";
		
		if(type==1){
         switch(kind){
         // Kinds 0 and 1 give the same string.
         case 0:       text=SaituApplication.getInstance().getString(R.string.JOINT_APPLY_BOARD);
		            if(board!=null) {}
		                break;

		  case 1:
			  text=SaituApplication.getInstance().getString(R.string.JOINT_APPLY_BOARD);
		      if(board!=null) {}
		      break;

		 case 2:
	       text=SaituApplication.getInstance().getString(R.string.APPLY_JOINT_BOARD);
	       if(board!=null) {}
		      break;

		    case 3:
				text=SaituApplication.getInstance().getString(R.string.JOINT_BOARD);
				if(board!=null) {}
				break;
        case 4: 
        	text=SaituApplication.getInstance().getString(R.string.follow_board);
        	if(board!=null) {}
        	break;

        case 5: 
        	text=SaituApplication.getInstance().getString(R.string.create_pin);
            break;

        case 6: 
        	text=SaituApplication.getInstance().getString(R.string.like_pin);
        	break;
         case 7:
         	text=SaituApplication.getInstance().getString(R.string.collect_pin);
         	break;
        
         case 8: 
        	 text=SaituApplication.getInstance().getString(R.string.comment_pin);
        	 // A null pin skips the formatting below, so the text is the template as loaded.
        	 if(pin==null)
        		   break;
        	 // The first comment's text fills the template; with no comments an empty text is
        	 // substituted, so the placeholder never shows raw.
        	 if(pin.comments.size()>0)
        		 text=String.format(text, pin.comments.get(0).commentInfo);
        	 else
        		 text=String.format(text, "");
        	 break;

         case 9: 
        	 // Same rule as kind 8 with its own template: the first comment's text, or empty when
        	 // there are none.
        	 text=SaituApplication.getInstance().getString(R.string.comment_pin_comment);
        	 if(pin==null)
        		   break;
        	 if(pin.comments.size()>0)
        		 text=String.format(text, pin.comments.get(0).commentInfo);
        	 else
        		 text=String.format(text, "");
         break;
         case 10: 
        	 text=SaituApplication.getInstance().getString(R.string.agree_apply_to_join_board);
        	 if(board!=null) {}
        	 break;
        	 
         case 11: 
        	 text=SaituApplication.getInstance().getString(R.string.refuse_apply_to_join_board);
        	 if(board!=null) {}
        	  break;	 

         case 12: 
        	 text=SaituApplication.getInstance().getString(R.string.agree_invente_to_join_board);
        	 if(board!=null) {}
        	 break;
         case 13: 
        	 text=SaituApplication.getInstance().getString(R.string.refuse_invente_to_join_board);
        	 if(board!=null) {}
        	  break;	 
        }   
         
		}

		// Checked after the first block rather than as an else, but the two values cannot both
		// hold, so at most one table runs.
		if(type==2){
		 switch(kind){
         case 0: text=SaituApplication.getInstance().getString(R.string.msg_update_board);
        break;
         case 1: 
        	 text=SaituApplication.getInstance().getString(R.string.msg_virtual_pin);;
             	
        		break;
         default:
    	 break;
         
         }
		
		} 
		
  // Never null, since every path starts from the empty string or a resource string.
  return text;
     
  	
	}

}
