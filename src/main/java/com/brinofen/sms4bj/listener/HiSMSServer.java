/*
 * Polls an HTTP endpoint for SMS replies every checkItv milliseconds, turns each reply into a
 * "mobile|message" text message and hands it to the server's processing on a thread pool.
 * serverInit takes the log and server from the event and builds the pool. serverStart then starts
 * one polling thread that runs doRun, with receive fetching and parsing replies and dispatch
 * queueing a HiWorker for each reply. The running flag is shared by the polling loop and the retry
 * loop in dispatch. serverStop clears it, interrupts the poller and shuts the pool, so serverInit
 * must run before start or stop.
 */
package com.brinofen.sms4bj.listener;

import com.brinofen.exception.HiException;
import com.brinofen.framework.HiDefaultServer;
import com.brinofen.framework.event.IServerEventListener;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.util.HiByteBuffer;
import com.brinofen.util.HiStringManager;
import com.brinofen.util.HiThreadPool;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiSMSServer implements IServerEventListener, Runnable {
	protected static com.brinofen.util.HiStringManager sm = HiStringManager.getManager();

	protected String msgType = "PLTIN0";
	protected String url;

	/**
	 * Seconds; receive multiplies it by 1000 for the socket timeout.
	 */
	protected int tmOut = 30 ;
	protected int maxThreads = 50;
	protected int minThreads = 5;
	protected int queueSize = 100;
	/**
	 * Milliseconds slept after every poll, successful or not.
	 */
	protected int checkItv = 3000;

	protected Logger log = null;
	protected boolean running = false;
	protected HiDefaultServer server;
	protected HiThreadPool tp;
	protected Thread mainThd;

	protected String uid;
	protected String pwd;

	public HiSMSServer() {
	}

	public void serverInit(ServerEvent event) throws HiException {
		log = event.getLog();
		server = (HiDefaultServer) event.getServer();
		log.info("server:[" + server + "]");

		// A queueSize of 0 selects the pool factory without a queue bound.
		if (queueSize != 0)
			tp = HiThreadPool.createThreadPool(event.getServerContext().getStrProp("SVR.name"), minThreads, maxThreads, queueSize);
		else {
			tp = HiThreadPool.createThreadPool(event.getServerContext().getStrProp("SVR.name"), minThreads, maxThreads);
		}
	}

	public void serverStart(ServerEvent event) throws HiException {
		running = true;
		log.info("url:[" + url + "]");
		mainThd = new Thread(this, "mainThead:[" + url + "]");
		mainThd.start();
	}

	public void serverStop(ServerEvent event) throws HiException {
		// Clearing the flag first makes both the polling loop and dispatch's retry loop exit, and
		// the interrupt wakes a thread blocked in sleep.
		running = false;
		if (mainThd != null)
			mainThd.interrupt();
		// After shutdownNow, tp.isShutdown() is true, so dispatch stops submitting work.
		tp.shutdownNow();

		try {
			// Waits at most 5 seconds for the poller, then at most 5 more for pool threads.
			if (mainThd != null)
				mainThd.join(5000L);
		} catch (InterruptedException e) {
			log.error("mainThd", e);
		}
		try {
			tp.awaitTermination(5L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("tp", e);
		}
	}

	public void serverDestroy(ServerEvent event) throws HiException {
		serverStop(event);
	}

	public void serverPause(ServerEvent event) {
	}

	public void serverResume(ServerEvent event) {
	}

	public void run() {
		try {
			doRun();
		} catch (Throwable t) {
			log.error("mainRecvThread", t);
		}
	}

	private void doRun() throws HiException {
		while (running) {
			try {
				// 轮询短信回复
				JSONArray array = new JSONArray();

				// receive returns 0 on success, even with no replies, and -1 on failure, so only a
				// successful poll is dispatched.
				if (receive(array) == 0)
					for (int i = 0; i < array.size(); ++i) {
						// For fields ["13800000000", "hi", "t"] this builds "13800000000|hi"; the
						// reply time and gateway number are not sent on.
						String buf = array.getJSONObject(i).getString("ReplyMobileNo") + "|" + array.getJSONObject(i).getString("ReplyMsg");
						dispatch(buf);
					}

				Thread.sleep(this.checkItv);
			} catch (InterruptedException e) {
				break;
			}
		}
	}


	private int receive(JSONArray array) throws HiException {

		HttpClient client = new HttpClient();
	    // The query carries uid and pwd on every poll.
	    GetMethod method = new GetMethod(url + "?uid=" + uid + "&pwd=" + pwd);
	    method.getParams().setSoTimeout(tmOut * 1000);
	    // 日志中不输出密码
	    String logQuery = "uid=" + uid;
	    log.info(logQuery + " 返回:[" + "]");
	    String data;
		try {
			client.executeMethod(method);
			if (method.getStatusCode() != 200) {
				log.info(logQuery + " 返回异常," + method.getStatusCode() + ":" + method.getStatusText());
				return -1;
			}
			data = method.getResponseBodyAsString();
			log.info(logQuery + " 返回:[" + data + "]");
		} catch (Exception e) {
			// A transport error or timeout, a non-200 status or a blank body only skips this round.
			log.error(logQuery, e);
			return -1;
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			method.releaseConnection();
		}
				
		if (StringUtils.isBlank(data)) {
			return -1;
		}
		// StringUtils.split treats each of '{', '&' and '}' as a separator and drops empty tokens.
		// For example, "100{&}a||b||c" gives ["100", "a||b||c"], which the "||" split below turns
		// into ["a", "b", "c"].
		String[] records = StringUtils.split(data, "{&}");
		// A non-numeric first token becomes -1.
		int status = NumberUtils.toInt(records[0], -1);
		// Any status other than 100, or a non-numeric one, is treated as "no replies": 0 is returned
		// with the array left empty.
		if (status != 100) {
			return 0;
		}
		String[] fields;
		JSONObject jsonObject;
		// Starts at 1 because records[0] holds the status.
		for (int i = 1; i < records.length; ++i) {
			fields = StringUtils.split(records[i], "||");
			// A bad field count is logged; a record of fewer than three fields is skipped.
			if ((fields.length != 4) && (fields.length != 3)) {
				log.info(logQuery + " 返回数据异常" + "  length:" + fields.length);
				if (fields.length < 3)
					continue;
			}
			jsonObject = new JSONObject();
			jsonObject.put("ReplyMobileNo", fields[0]); // 移动号码
			jsonObject.put("ReplyMsg", fields[1]); // 回复内容
			jsonObject.put("ReplyTime", fields[2]); // 回复时间
			// 当返回4个值时，则返回移动网关的标识号
			if (fields.length == 4) {
				jsonObject.put("ReplyGatewayNo", fields[3]); // 移动网关的标识号
			}
			array.add(jsonObject);
		}

		return 0;
	}

	/**
	 * Runs one message through server.process on a pool thread, catching anything thrown so the
	 * pool thread survives.
	 */
	class HiWorker implements Runnable {
		HiMessage msg;

		public HiWorker(HiMessage msg) {
			this.msg = msg;
		}

		public void run() {
			try {
				doRun();
			} catch (Throwable t) {
				log.error("mainRecvThread", t);
			}
		}

		public void doRun() throws Exception {
			HiMessageContext ctx = new HiMessageContext();
			// A fresh context is made current and given the message before server.process is
			// called with it.
			HiMessageContext.setCurrentMessageContext(ctx);
			ctx.setCurrentMsg(this.msg);
			server.process(ctx);
		}
	}

	private void dispatch(String buf) throws HiException {
		// msgType names the message type; it defaults to "PLTIN0" and can be set through
		// setMsgType.
		HiMessage msg = new HiMessage(server.getName(), msgType);
		msg.setHeadItem("ECT", "text/plain");
		msg.setHeadItem("SCH", "rq");
		msg.setHeadItem("STM", System.currentTimeMillis());
		msg.setHeadItem("SIP", "");

		// getBytes uses the platform default charset.
		msg.setBody(new HiByteBuffer(buf.getBytes()));

		if (log.isInfoEnabled()) {
			log.info(sm.getString("HiPoolTcpConnector.receive00", new Object[] { msg.getRequestId(), this.url, "", String.valueOf(buf.length()), buf }));
		}

		log.info("msg:[" + msg + "]");
		log.info("server:[" + server.getName() + "]");

		HiWorker worker = new HiWorker(msg);
		// A rejected submission is retried once a second while running. The loop exits without
		// submitting if the pool is shut down, and gives up if the thread is interrupted.
		while (running) {
			try {
				if (!tp.isShutdown())
					tp.execute(worker);
				break;
			} catch (RejectedExecutionException e) {
				log.warn("Please increase maxThreads!");
				Thread.yield();
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					break;
				}
			}
		}
	}

	public String getMsgType() {
		return this.msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTmOut() {
		return this.tmOut;
	}

	public void setTmOut(int tmOut) {
		this.tmOut = tmOut;
	}

	public int getMaxThreads() {
		return this.maxThreads;
	}

	public void setMaxThreads(int maxThreads) {
		this.maxThreads = maxThreads;
	}

	public int getMinThreads() {
		return this.minThreads;
	}

	public void setMinThreads(int minThreads) {
		this.minThreads = minThreads;
	}

	public int getQueueSize() {
		return this.queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public int getCheckItv() {
		return checkItv;
	}

	public void setCheckItv(int checkItv) {
		this.checkItv = checkItv;
	}

	public String getUid() {
		return uid;
	}


	/**
	 * uid and pwd have no defaults and are read by each poll, so they should be set before
	 * serverStart.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}


	public String getPwd() {
		return pwd;
	}



	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	
}
