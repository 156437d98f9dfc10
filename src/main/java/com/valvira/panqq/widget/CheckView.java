package com.valvira.panqq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvira.panqq.utils.CheckGetUtil;

import java.util.Random;

/**
 * 图形验证码：画出 4 位随机数字和干扰线、干扰点，点击时由界面换一组
 */
public class CheckView extends View {

	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;
	private static final int POINT_COUNT = 60;

	private String[] checkNum = new String[CODE_LENGTH];
	private int[] textColors = new int[CODE_LENGTH];
	private float[] textOffsets = new float[CODE_LENGTH];
	private int[][] lines; // 干扰线，画时按当前大小生成
	private int[][] points; // 干扰点
	private Random random = new Random();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 生成一组新的验证码并重画
	 * 
	 * @return 4 个单字符的验证码
	 */
	public String[] getValidataAndSetImage() {
		String[] num = new String[CODE_LENGTH];
		for (int i = 0; i < CODE_LENGTH; i++) {
			num[i] = String.valueOf(random.nextInt(10));
			textColors[i] = Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
			textOffsets[i] = random.nextFloat() - 0.5f;
		}
		checkNum = num;
		lines = null;
		points = null;
		invalidate();
		return num;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (100 * density);
		int height = (int) (40 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(0xffeeeeee);

		if (lines == null) {
			lines = new int[LINE_COUNT][];
			for (int i = 0; i < LINE_COUNT; i++)
				lines[i] = CheckGetUtil.getLine(height, width);
			points = new int[POINT_COUNT][];
			for (int i = 0; i < POINT_COUNT; i++)
				points[i] = CheckGetUtil.getPoint(height, width);
		}

		// 验证码数字，每位颜色、高低略有不同
		paint.setStrokeWidth(0);
		paint.setTextSize(height * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
		float cellWidth = width / (float) CODE_LENGTH;
		for (int i = 0; i < CODE_LENGTH; i++) {
			if (checkNum[i] == null)
				continue;
			paint.setColor(textColors[i]);
			float y = height * (0.72f + 0.15f * textOffsets[i]);
			canvas.drawText(checkNum[i], cellWidth * (i + 0.5f), y, paint);
		}

		// 干扰线和干扰点
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(2);
		for (int[] line : lines)
			canvas.drawLine(line[0], line[1], line[2], line[3], paint);
		paint.setStrokeWidth(3);
		for (int[] point : points)
			canvas.drawPoint(point[0], point[1], paint);
	}
}
