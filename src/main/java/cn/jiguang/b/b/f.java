/*
 * Dispatches messages, on whichever Looper it is built with, to work on the outer e instance and
 * on the h.a() singleton, chosen by each message's what code. A message goes through the local
 * switch only when cn.jiguang.e.j.a accepts the bundle's target string or that target equals
 * a_2.a_4. Otherwise the message's bundle is handed on to cn.jiguang.b.d.b. Codes 1006 and 1007
 * only schedule or cancel the delayed codes 1010 and 1011, so their timing depends on the order
 * they arrive in.
 */
package cn.jiguang.b.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.b.a_2;

final class f extends Handler {

	private static final String[] z;
	
	/**
	 * Outer instance whose fields and access methods every branch uses, set once in the
	 * constructor.
	 */
	final e a_4;

	public f(e paramOuter,
			Looper paramLooper) {
		// Binding to the given Looper makes handleMessage run on that looper's thread, so all
		// branches run one at a time.
		super(paramLooper);
		a_4 = paramOuter;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		cn.jiguang.c.d.a(z[5], new StringBuilder(z[1]).append(msg.toString()).toString());
		try{
			Bundle data = msg.getData();
			String target = "";
			if(data != null)
			{
				target = data.getString(z[10]);
			}
				// A target that fails both tests routes the whole message to the else branch and
				// skips the switch entirely.
				if(cn.jiguang.e.j.a(target) || target.equals(a_2.a_4)){
					switch (msg.what)
					{
					case 1001:
						cn.jiguang.c.d.c(z[5], z[2]);
						cn.jiguang.e.a_2.h(a_4.h_2.getApplicationContext());
						cn.jiguang.b.d.c.a(a_4.h_2, a.b);
						break;
					case 1002:
						cn.jiguang.a.c.c.a(a_4.h_2);
						break;
					case 1003:
						e.access$4000(a_4);
						break;
					case 1004:
						e.access$3900(a_4, true);
						break;
					case 1005:
						e.access$3900(a_4, false);
						break;
					// Fires 200 ms after a 1007 unless a 1006 removed it first, and does nothing
					// when a_4.a_4 is null.
					case 1010:
						if (a_4.a_4 != null)
							a_4.a_4.c();
						break;
					// Cancels any pending 1011 and 1010 and restarts a 3000 ms timer, so a burst
					// of 1006 runs a_4.e() once; for example, 1006 at 0 s and again at 2 s gives
					// one call at 5 s.
					case 1006:
						removeMessages(1011);
						removeMessages(1010);
						sendEmptyMessageDelayed(1011, 3000L);
						break;
					// The 200 ms delay leaves room for a following 1006 to cancel this 1010.
					case 1007:
						sendEmptyMessageDelayed(1010, 200L);
						break;
					case 1011:
						a_4.e();
						break;
					case 1031:
						cn.jiguang.e.a_2.h(a_4.h_2.getApplicationContext());
						break;
					case 1032:
						cn.jiguang.b.d.h.a().a(a_4.h_2);
						break;
					case 1022:
						e.access$4400(a_4);
						break;
					// The 73xx codes read a long stored in the bundle under z[6]; 7306 also passes
					// msg.arg2.
					case 7301:
						e.access$4100(a_4, msg.getData().getLong(z[6]));
						break;
					case 7303:
						e.access$4300(a_4, msg.getData().getLong(z[6]));
						break;
					case 7304:
						e.access$3700(a_4, msg.getData().getLong(z[6]));
						break;
					case 7306:
						e.access$3800(a_4, msg.getData().getLong(z[6]), msg.arg2);
						break;
					case 7307:
						g.b_3.set(false);
						break;
					// Needs an int, a byte array and a string in the bundle; a null bundle is
					// logged and the message dropped.
					case 7401:
						Bundle bundle = msg.getData();
						if(bundle == null){
							cn.jiguang.c.d.h(z[5], z[3]);
							break;
						}
						int intValue = bundle.getInt(z[0]);
						byte[] bytes = bundle.getByteArray(z[4]);
						String text = bundle.getString(z[9]);
						h.a().b(bytes, text, intValue);
						break;
					case 7402:
						Bundle bundle2 = msg.getData();
						if(bundle2 == null){
							cn.jiguang.c.d.h(z[5], z[11]);
							break;
						}
					String text2 = bundle2.getString(z[9]);
					h.a().a(msg.getData().getLong(z[6]), text2, msg.obj);
					break;
					// 7403 and 7404 need msg.obj to be an i; null and wrong-type objects are
					// logged with separate messages and ignored.
					case 7403:
						if (msg.obj == null){
							cn.jiguang.c.d.g(z[5], z[14]);
							break;
						}
						if (!(msg.obj instanceof i)){
							cn.jiguang.c.d.g(z[5], z[7]);
							break;
						}
					h.a().b((i)msg.obj);
					break;
					case 7404:
						if(msg.obj == null){
							cn.jiguang.c.d.g(z[5], z[12]);
							break;
						}
						if(!(msg.obj instanceof i)){
							cn.jiguang.c.d.g(z[5], z[13]);
							break;
						}
					h.a().a((i)msg.obj);
					break;
					default:
						cn.jiguang.c.d.g(z[5], new StringBuilder(z[8]).append(msg.what).toString());
					}
				}else{
					// Forwards the original bundle with its target to b after calling b.a().
					cn.jiguang.b.d.b.a();
					cn.jiguang.b.d.b.a(a_4.h_2, target, data);
				}
		
			}catch(Exception localException){
			}
	}
	
	// Decodes the string table used by this handler.
	static {
		// Fifteen slots are filled one per pass of the outer loop. step starts at -1, so the
		// default branch fills slot 0 first and steps 0 to 12 fill slots 1 to 13. Step 13 fills
		// slot 14 and only then assigns z, so z is never seen partly filled.
		String[] strings = new String[15];
		int index = 0;
		String encoded = "";
		int step = -1;
		outer:
		while(true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int phase;
			if(length <= 1) {
				phase = 0;
			} else {
				phase = 1;
			}

			while(true) {
				if(phase == 0) {
					int start = pos;
					char[] buffer = chars;
					while(true) {
						char ch = buffer[pos];
						int key;
						// The XOR key for each character depends on its position modulo 5 and
						// cycles through five values.
						switch(start % 5) {
							case 0:
								key = 106;
								break;
							case 1:
								key = 72;
								break;
							case 2:
								key = 115;
								break;
							case 3:
								key = 36;
								break;
							default:
								key = 3;
								break;
						}
						buffer[pos] = (char)(key ^ ch);
						pos = start + 1;
						if(length != 0) {
							break;
						}
						buffer = chars;
						start = pos;
						pos = length;
					}
					phase = 1;
					continue;
				}

				// Once pos reaches the end, the transformed characters are interned and stored at
				// the current index.
				if(length <= pos) {
					String decoded = (new String(chars)).intern();
					switch(step) {
						case 0:
							strings[index] = decoded;
							index = 2;
							encoded = "";
							step = 1;
							continue outer;
						case 1:
							strings[index] = decoded;
							index = 3;
							encoded = "";
							step = 2;
							continue outer;
						case 2:
							strings[index] = decoded;
							index = 4;
							encoded = "";
							step = 3;
							continue outer;
						case 3:
							strings[index] = decoded;
							index = 5;
							encoded = "";
							step = 4;
							continue outer;
						case 4:
							strings[index] = decoded;
							index = 6;
							encoded = "";
							step = 5;
							continue outer;
						case 5:
							strings[index] = decoded;
							index = 7;
							encoded = "";
							step = 6;
							continue outer;
						case 6:
							strings[index] = decoded;
							index = 8;
							encoded = "";
							step = 7;
							continue outer;
						case 7:
							strings[index] = decoded;
							index = 9;
							encoded = "";
							step = 8;
							continue outer;
						case 8:
							strings[index] = decoded;
							index = 10;
							encoded = "";
							step = 9;
							continue outer;
						case 9:
							strings[index] = decoded;
							index = 11;
							encoded = "";
							step = 10;
							continue outer;
						case 10:
							strings[index] = decoded;
							index = 12;
							encoded = "";
							step = 11;
							continue outer;
						case 11:
							strings[index] = decoded;
							index = 13;
							encoded = "";
							step = 12;
							continue outer;
						case 12:
							strings[index] = decoded;
							index = 14;
							encoded = "";
							step = 13;
							continue outer;
						case 13:
							strings[index] = decoded;
							z = strings;
							break outer;
						default:
							strings[index] = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				phase = 0;
			}
		}
	}

}
