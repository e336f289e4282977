/*
 * An applet that shows a falling counter built from digit images and starts a background thread
 * that lowers the count once every unit milliseconds. init reads the page parameters with
 * defaults, loads the ten digit images and starts the thread. run decrements cnt and repaints.
 * When cnt reaches zero it opens the URL parameter in target, if one was given, and keeps
 * repainting. paint draws the digits, or the final image once the count is over. cnt is written by
 * the counting thread and read by paint on the AWT thread.
 */
import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

public class CountDown extends Applet implements Runnable, MouseListener {
    CountAbout abt;
    boolean abtFlag;
    Image img0, img1, img2, img3, img4, img5, img6, img7, img8, img9;
    Image img;
    Thread t;
    URL url;
    /**
     * cnt holds the remaining ticks, and unit is the length of one tick in milliseconds, passed to
     * Thread.sleep.
     */
    int cnt, unit;
    String path, target;
    /**
     * figure is the digit count of the starting value and stays fixed, so leading zeros appear as
     * the count falls, e.g. 100 then 099.
     */
    int figure, x, y;

    /**
     * Draws the image for one digit and returns its width so the caller can place the next digit.
     * If the width is not yet known (getWidth gives -1 before loading) or num is outside 0-9, it
     * returns 16.
     */
    private int drawNum(Graphics g, int num, int x, int y) {
	int width = -1;
	switch (num) {
	case 0:
	    g.drawImage(img0, x, y ,this);
	    width = img0.getWidth(null);
	    break;
	case 1:
	    g.drawImage(img1, x, y ,this);
	    width = img1.getWidth(null);
	    break;
	case 2:
	    g.drawImage(img2, x, y ,this);
	    width = img2.getWidth(null);
	    break;
	case 3:
	    g.drawImage(img3, x, y ,this);
	    width = img3.getWidth(null);
	    break;
	case 4:
	    g.drawImage(img4, x, y ,this);
	    width = img4.getWidth(null);
	    break;
	case 5:
	    g.drawImage(img5, x, y ,this);
	    width = img5.getWidth(null);
	    break;
	case 6:
	    g.drawImage(img6, x, y ,this);
	    width = img6.getWidth(null);
	    break;
	case 7:
	    g.drawImage(img7, x, y ,this);
	    width = img7.getWidth(null);
	    break;
	case 8:
	    g.drawImage(img8, x, y ,this);
	    width = img8.getWidth(null);
	    break;
	case 9:
	    g.drawImage(img9, x, y ,this);
	    width = img9.getWidth(null);
	    break;
	}

	if (width <= 0) {
	    width = 16;
	}

	return width;
    }

    protected void eraseAbout() {
	abt = null;
    }

    public void init(){
	abt = null;
	
	// アバウトダイアログを出すかのチェック
	try {
	    // getParameter gives null for a missing parameter, so equals throws and the catch enables
	    // the window.
	    if (getParameter("ABOUT").equals("NONE")) {
		abtFlag = false;
	    } else {
		abtFlag = true;
	    }
	} catch (Exception e) {
	    abtFlag = true;
	}

	try {
	    url = new URL(getParameter("URL"));
	} catch (Exception e) {
	    System.out.println("<param>タグ(URL)の設定がないか、間違っています");
		url = null;
	}

	try {
	    // Integer.decode also accepts hex ("0x1F", "#1F") and octal with a leading zero, so "010"
	    // gives 8.
	    cnt = Integer.decode(getParameter("COUNT")).intValue();
	} catch (Exception e) {
	    System.out.println("<param>タグ(COUNT)の設定がないか、間違っています");
	    cnt = 100;
	}

	try {
	    unit = Integer.decode(getParameter("UNIT")).intValue();
	} catch (Exception e) {
	    System.out.println("<param>タグ(UNIT)の設定がないか、間違っています");
	    unit = 100;
	}

	figure = new Integer(cnt).toString().length();

	try {
	    x = Integer.decode(getParameter("X")).intValue();
	} catch (Exception e) {
	    System.out.println("<param>タグ(X)の設定がないか、間違っています");
	    x = 0;
	}

	try {
	    y = Integer.decode(getParameter("Y")).intValue();
	} catch (Exception e) {
	    System.out.println("<param>タグ(Y)の設定がないか、間違っています");
	    y = 0;
	}

	try {
	    path = getParameter("PATH");
	    // パラメータがなければここで例外が発生する
	    if (path.equals("")) {
	    }
	    path += '/';
	} catch (Exception e) {
	    System.out.println("<param>タグ(PATH)の設定がありません");
	    path = "./";
	}

	try {
	    target = getParameter("TARGET");
	    // パラメータがなければここで例外が発生する
	    if (target.equals("")) {
	    }
	} catch (Exception e) {
	    System.out.println("<param>タグ(TARGET)の設定がありません");
	    target = "_top";
	}

	try {
	    // If IMAGE is missing, img ends up null and paint keeps drawing digits even at zero.
	    img = getImage(getDocumentBase(), getParameter("IMAGE"));
	    // 画像がなければここで例外が発生する
	    if (img.equals(null)) {
	    }
	} catch (Exception e) {
	    System.out.println("<param>タグ(IMAGE)の設定がありません");
	    img = null;
	}

	if (path.equals("")) {
	    path = "./";
	}

	img0 = getImage(getDocumentBase(), path + "0.gif");
	img1 = getImage(getDocumentBase(), path + "1.gif");
	img2 = getImage(getDocumentBase(), path + "2.gif");
	img3 = getImage(getDocumentBase(), path + "3.gif");
	img4 = getImage(getDocumentBase(), path + "4.gif");
	img5 = getImage(getDocumentBase(), path + "5.gif");
	img6 = getImage(getDocumentBase(), path + "6.gif");
	img7 = getImage(getDocumentBase(), path + "7.gif");
	img8 = getImage(getDocumentBase(), path + "8.gif");
	img9 = getImage(getDocumentBase(), path + "9.gif");

	addMouseListener(this);

	// The thread starts last, after every field it reads has been set.
	t = new Thread(this);
	t.start();
    }

    public void mouseClicked(MouseEvent e) {
	// The null check keeps at most one about window open.
	if ((abt == null) && (abtFlag == true)) {
	    abt = new CountAbout(this, getAppletContext());
	    abt.show();
	    abt.setSize(300, 150);
	}
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void paint(Graphics g){
	// Digits are drawn while counting, or forever if there is no final image, and the final image
	// is drawn at 0,0.
	if ((cnt > 0) || (img == null)) {
	    int drawX = x;
	    for (int i = figure; i > 0; i--) {
		// Picks the digit at position i from the left. For cnt=305 and figure=3: 305/100%10=3,
		// 305/10%10=0, 305/1%10=5.
		int num = cnt / (int) Math.pow(10, i-1) % 10;
		drawX += drawNum(g, num, drawX, y);
	    }
	} else {
	    g.drawImage(img, 0, 0, this);
	}
    }

    public void run() {
	// カウント
	while (cnt > 0) {
	    // Repainting before sleeping shows each value for one full tick before it is decremented.
	    repaint();
	    try {
		Thread.sleep(unit);
	    } catch (InterruptedException e) {
		// destroy() ended the applet: stop here, before the jump.
		return;
	    } catch (Exception e) {
		// 何もしない
	    }
	    cnt--;
	}

	try {
	    // URLがあれば、ジャンプ！
	    if (url != null) {
		// Navigation happens once, when the count reaches zero.
		getAppletContext().showDocument(url, target);
	    }

        // 0秒になったら、ずっと表示しっぱなし
	    for (;;) {
	        // This loop ends only through an exception, such as the interrupt sent by destroy.
	        repaint();
	        Thread.sleep(500);
	    }
	} catch (Exception e) {
	    //例外が発生したときは、おとなしく・・・
	}
    }

    /**
     * Ends the counting thread when the host unloads the applet, so it does not repaint on forever.
     */
    public void destroy() {
	// The interrupt ends either sleep loop: during counting run returns without navigating, and
	// afterwards the catch in run ends it.
	t.interrupt();
    }

    public void update(Graphics g) {
	// Calls paint directly, skipping the default clear of the background.
	paint(g);
    }
}
