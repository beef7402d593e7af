/*
 * Copies a user profile from a server JSON response into the str_user preferences. When the
 * response also carries a serviceCommunityCells array, it rebuilds local address records from that
 * array on a worker thread. saveUser and choseSaveUser both hand the cells to getData before they
 * commit the preferences. getData's Handler is bound to the calling thread's Looper, so the
 * activity is finished on that thread.
 */
package com.cyrerel.shequ.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyrerel.shequ.db.AddressList;
import com.cyrerel.shequ.db.AddressListServies;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUser {

	
	public static void  saveUser(JSONObject response,Context context ){
		try{
			// The user object is nested at data.userSession. A getString on an absent key throws
			// JSONException, which skips every later step, so neither the address records nor the
			// preferences are touched.
			JSONObject jsonobject=response.getJSONObject("data").getJSONObject("userSession");
			Map<String ,String> usermap=new HashMap<String,String>();
			usermap.put("id", jsonobject.getString("id"));
			usermap.put("nickName", jsonobject.getString("nickName"));
			usermap.put("mobile", jsonobject.getString("mobile"));
			// sex is read through JSONCatch.parseInt and stored as its decimal string, because the
			// map holds only strings.
			usermap.put("sex", JSONCatch.parseInt("sex",jsonobject)+"");
			usermap.put("birthday", jsonobject.getString("birthday"));
			usermap.put("token", jsonobject.getString("token"));
			usermap.put("userName", jsonobject.getString("userName"));
			usermap.put("communityName", JSONCatch.parseString("communityName", jsonobject));
			usermap.put("portraitUrl", jsonobject.getString("portraitUrl"));
			usermap.put("serviceCommunityId", jsonobject.getString("serviceCommunityId"));
			usermap.put("detailAddress", jsonobject.getString("detailAddress"));
			usermap.put("serviceImageUrl", jsonobject.getString("serviceImageUrl"));
			usermap.put("isSetPayPwd", jsonobject.getString("isSetPayPwd"));
			usermap.put("serviceCommunityTel", JSONCatch.parseString("serviceCommunityTel", jsonobject));
			usermap.put("serviceTel", JSONCatch.parseString("serviceTel", jsonobject));
			JSONArray phoneaddresarray = JSONCatch.parseJsonarray("serviceCommunityCells", jsonobject);
			if(phoneaddresarray!=null){
				// Whenever the array is present, context must be an Activity; otherwise the cast
				// throws ClassCastException, which this catch does not handle.
				getData(phoneaddresarray,(Activity)context);
			}
			// This commit runs after getData has only started its worker. If this method runs on
			// the Handler's thread, the finish message cannot be dispatched until this commit
			// returns.
			SharePreferenceUtils.saveUser(usermap, context);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as saveUser, except that the user fields sit directly under data and sex is read with
	 * getString.
	 */
	public static void choseSaveUser(final JSONObject response,final Context context){
		try{
			JSONObject jsonobject=response.getJSONObject("data");
			Map<String ,String> usermap=new HashMap<String,String>();
			usermap.put("id", jsonobject.getString("id"));
			usermap.put("nickName", jsonobject.getString("nickName"));
			usermap.put("mobile", jsonobject.getString("mobile"));
			usermap.put("sex", jsonobject.getString("sex"));
			usermap.put("birthday", jsonobject.getString("birthday"));
			usermap.put("token", jsonobject.getString("token"));
			usermap.put("userName", jsonobject.getString("userName"));
			usermap.put("communityName", JSONCatch.parseString("communityName", jsonobject));
			usermap.put("portraitUrl", jsonobject.getString("portraitUrl"));
			usermap.put("serviceCommunityId", jsonobject.getString("serviceCommunityId"));
			usermap.put("detailAddress", jsonobject.getString("detailAddress"));
			usermap.put("isSetPayPwd", jsonobject.getString("isSetPayPwd"));
			usermap.put("serviceImageUrl", jsonobject.getString("serviceImageUrl"));
			usermap.put("serviceTel", JSONCatch.parseString("serviceTel", jsonobject));
			usermap.put("serviceCommunityTel", JSONCatch.parseString("serviceCommunityTel", jsonobject));
			JSONArray phoneaddresarray = JSONCatch.parseJsonarray("serviceCommunityCells", jsonobject);
			if(phoneaddresarray!=null){
				getData(phoneaddresarray,(Activity)context);
			}
			SharePreferenceUtils.saveUser(usermap, context);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The caller's thread must have a Looper for the Handler. The worker calls delete() once and
	 * then inserts one AddressList per array element.
	 */
	public static void getData(final JSONArray array, final Activity activity){
		// Finishes the activity once a cell has been stored
		final Handler handler=new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 0:
					activity.finish();
					break;

				default:
					break;
				}
			}
		};
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		        AddressListServies addressListServies = new AddressListServies(activity);
		        addressListServies.delete();
		        for (int i = 0; i < array.length(); i++) {
		            JSONObject obj = null;
		            // A malformed element is skipped and the loop continues. The message is sent
		            // only after a successful insert, so an empty array, or one with no valid
		            // element, never finishes the activity.
		            try {
		                obj = array.getJSONObject(i);
		                AddressList addr = new AddressList();
		                addr.setServiceCommunityCellId(obj.getString("serviceCommunityCellId"));
		                addr.setServiceCommunityId(obj.getString("serviceCommunityId"));
		                addr.setFloorNo(obj.getString("floorNo"));
		                addr.setRoomNo(obj.getString("roomNo"));
		                addressListServies.insert(addr);
		                handler.sendEmptyMessage(0);
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		    }
		}).start();
	}
}
