/*
 * Sends one service call per requestData. It builds a Message whose head carries the service id,
 * the request time and the login loaded by AccessUtils, and whose request carries each parameter,
 * Base64-encoded, as an Attribute. The message is serialized to XML, posted as the _message_ field
 * to the URL in the serverurl property, and the reply is parsed back into a Message. Status 200
 * returns the response data, and any other status becomes a ServiceException. Every failure is
 * printed, toasted through the main looper and rethrown to the caller.
 */
package com.prinerel.mes.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prinerel.mes.common.message.Attribute;
import com.prinerel.mes.common.message.Head;
import com.prinerel.mes.common.message.Message;
import com.prinerel.mes.common.message.MessageUtils;
import com.prinerel.mes.common.message.Request;
import com.prinerel.mes.common.message.Response;
import com.prinerel.mes.common.preferences.access.AccessBean;
import com.prinerel.mes.common.preferences.access.AccessUtils;
import com.prinerel.mes.ui.gis.ComnTools;
import com.prinerel.mes.utils.Base64Utils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Service Client
 * 
 */
public class ServiceClient {
	/**
	 * Used both to load the saved login and as the toast context.
	 */
	private Context context;
	
	public ServiceClient(Context context) {
		this.context = context;
	}
	
	/**
	 * request service data. no parameters
	 */
	public String requestData(String serviceId) throws Exception {
		// Passing null parameters leaves the request with no attributes.
		return requestData(serviceId, null);
	}
	
	/**
	 * request Service data with parameters
	 */
	public String requestData(String serviceId, Map<String, String> parameters) throws Exception {
		AccessBean accessBean = AccessUtils.loadBean(context);
		Message message = new Message();
		Head head = new Head();
		head.setServiceId(serviceId);
		head.setRequestTime(new Date().getTime());
		// Without a saved login, the head goes out with no principal or credentials.
		if(accessBean != null) {
			head.setCredentials(accessBean.getPassword());
			head.setPrincipal(accessBean.getUsername());
		}
		Request request = new Request();
		if(parameters != null && parameters.size() > 0) {
			for(String key:parameters.keySet()) {
				Attribute attribute = new Attribute();
				attribute.setKey(key);
				// Only values are Base64-encoded; keys are sent as they are.
				attribute.setValue(Base64Utils.encode(parameters.get(key)));
				request.getAttributes().add(attribute);
			}
		}
		message.setHead(head);
		message.setRequest(request);
		message.setResponse(new Response());
		
		try {
			String xml = MessageUtils.toXML(message);
			Map<String,String> params = new HashMap<String,String>();
			params.put("_message_", xml);
			//send request xml to server.
			String resultXml = InternetClient.requestString(new ComnTools().getPropers("serverurl"), params);
			// The reply replaces the outgoing message, so the status and data read below come from
			// the server.
			message = (Message) MessageUtils.fromXML(resultXml);
			// 200:success
			String status = message.getResponse().getStatus();
			
			// Calling "200".equals(status) means a null status counts as failure instead of
			// throwing here.
			if(!"200".equals(status)) {
				throw new ServiceException(status, message.getResponse().getComment());
			} else {
				return message.getResponse().getData();
			}
			
		} catch(IOException e) {
			// A ServiceException thrown above also lands in the general catch, so its comment is
			// toasted before it is rethrown unchanged.
			e.printStackTrace();
			show(e.getMessage());
			throw e;
		} catch(Exception e) {
			e.printStackTrace();
			show(e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 出错提示: 请求在后台线程里, 提示交给主线程
	 */
	private void show(final String text) {
		// Posting to a Handler on the main looper lets a request running on a worker thread still
		// show the toast on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
