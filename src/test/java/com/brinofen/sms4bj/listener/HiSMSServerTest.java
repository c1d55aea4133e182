/*
 * Tests HiSMSServer against an in-process loopback HTTP server that stands in for the SMS gateway.
 * The server records each poll's raw query in polls and answers with the current status and
 * answer, which the test thread changes between rounds. startListener points the listener at it
 * and starts it with a server whose process records each message in processed. nextPoll and
 * nextBody wait up to five seconds for the next of each.
 */
package com.brinofen.sms4bj.listener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinofen.framework.HiDefaultServer;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.message.HiMessageContext;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HiSMSServerTest {
	private HttpServer gateway;
	private volatile int status = 200;
	private volatile String answer = "100";
	private BlockingQueue<String> polls = new LinkedBlockingQueue<String>();
	private BlockingQueue<String> processed = new LinkedBlockingQueue<String>();
	private HiSMSServer listener = new HiSMSServer();
	private ServerEvent event;

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the system pick a free port, which startListener reads back from getAddress
		// to build the listener URL.
		gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gateway.createContext("/", exchange -> {
			// Status and answer are read before the poll is recorded, so once nextPoll returns, a
			// change to either affects only later polls.
			byte[] bytes = answer.getBytes();
			int code = status;
			polls.add(exchange.getRequestURI().getRawQuery());
			if (code == 0)
				LockSupport.parkNanos(10000000000L);
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		// A new thread per exchange keeps a handler parked above from holding up the polls that
		// follow.
		gateway.setExecutor(r -> new Thread(r).start());
		gateway.start();
	}

	@After
	public void stopAll() throws Exception {
		listener.serverStop(event);
		gateway.stop(0);
	}

	private void startListener() throws Exception {
		listener.setUrl("http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms");
		listener.setUid("u1");
		listener.setPwd("p1");
		listener.setCheckItv(20);
		event = new ServerEvent(new HiDefaultServer("SMS") {
			public void process(HiMessageContext ctx) {
				// Takes 100 ms per message so that, with a one-thread pool, replies pile up and
				// the queue fills.
				LockSupport.parkNanos(100000000L);
				processed.add(ctx.getCurrentMsg().toString());
			}
		});
		listener.serverInit(event);
		listener.serverStart(event);
	}

	private String nextPoll() throws InterruptedException {
		return polls.poll(5, TimeUnit.SECONDS);
	}

	private String nextBody() throws InterruptedException {
		String msg = processed.poll(5, TimeUnit.SECONDS);
		assertTrue(msg, msg.contains(" type=PLTIN0 "));
		// Example: "id=SMS-3 type=PLTIN0 head={} body=1|hello" gives "1|hello"; 6 is the length of
		// " body=".
		return msg.substring(msg.indexOf(" body=") + 6);
	}

	@Test
	public void receiveHandsEachReplyToProcess() throws Exception {
		answer = "100{1|hello|t|7}{2|bye|t}{3|odd|t|8|x}{4|short}";
		listener.setQueueSize(0);
		startListener();
		assertEquals("uid=u1&pwd=p1", nextPoll());
		answer = "100";
		String[] bodies = { nextBody(), nextBody(), nextBody() };
		Arrays.sort(bodies);
		assertArrayEquals(new String[] { "1|hello", "2|bye", "3|odd" }, bodies);
	}

	@Test
	public void skippedRoundsHandNothingOnAndPollingGoesOn() throws Exception {
		status = 500;
		answer = "100{9|no|t}";
		startListener();
		// After a status-500 round, the empty, blank, non-numeric and 101-coded answers are each
		// served at least once; the first body processed must still be 1|hello, so none of them
		// handed anything on.
		for (String skipped : new String[] { "", " ", "<html>", "101{9|no|t}", "100{1|hello|t}" }) {
			nextPoll();
			status = 200;
			answer = skipped;
			polls.clear();
			nextPoll();
		}
		assertEquals("1|hello", nextBody());
	}

	@Test
	public void transportErrorOrTimeoutSkipsTheRound() throws Exception {
		status = 0;
		answer = "100{1|hello|t}";
		listener.setTmOut(1);
		startListener();
		nextPoll();
		status = 200;
		assertEquals("1|hello", nextBody());
	}

	@Test
	public void fullPoolRetriesUntilAccepted() throws Exception {
		listener.setMinThreads(1);
		listener.setMaxThreads(1);
		listener.setQueueSize(1);
		// With one thread, a queue of one and 100 ms per message, the third reply finds the pool
		// full, yet all three are expected in order.
		answer = "100{1|a|t}{2|b|t}{3|c|t}";
		startListener();
		nextPoll();
		answer = "100";
		assertEquals("1|a", nextBody());
		assertEquals("2|b", nextBody());
		assertEquals("3|c", nextBody());
	}

	@Test
	public void stopEndsPolling() throws Exception {
		startListener();
		nextPoll();
		listener.serverStop(event);
		polls.clear();
		Thread.sleep(200);
		assertTrue(polls.isEmpty());
		listener.serverDestroy(event);
		assertFalse(listener.mainThd.isAlive());
	}
}
