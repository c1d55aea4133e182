// Example host: does the framework's part for one HiSMSServer, then stops it on Enter or the end of input.
import com.brinofen.framework.HiDefaultServer;
import com.brinofen.framework.event.ServerEvent;
import com.brinofen.sms4bj.listener.HiSMSServer;

public class SMSExample {
	public static void main(String[] args) throws Exception {
		HiSMSServer listener = new HiSMSServer();
		listener.setUrl(args[0]);
		listener.setUid(args[1]);
		listener.setPwd(args[2]);
		ServerEvent event = new ServerEvent(new HiDefaultServer("SMS"));
		listener.serverInit(event);
		listener.serverStart(event);
		System.in.read();
		listener.serverStop(event);
		listener.serverDestroy(event);
	}
}
