/*
 * A TextView that colors every occurrence of the given substrings. For each valid search string,
 * setSpecifiedTextsColor first collects the start offsets of its non-overlapping matches and
 * appends the string's length as a final element. It then applies one ForegroundColorSpan per
 * offset and sets the styled text.
 */
package rocket.travel.hmi.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallavia.engine.ValueUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 特定文字修改颜色的文本控件
 */
public class ColorTextView extends TextView {

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 将文本中所有出现的指定文字设置为指定颜色
	 * 
	 * @param text
	 *            完整文本
	 * @param texts
	 *            需要着色的文字
	 * @param color
	 *            颜色
	 */
	public void setSpecifiedTextsColor(String text, String[] texts, int color) {
		// 首先查找含搜索字符串，如果有，则要设置文本颜色
		List<List<Integer>> sTextsStartLists = null;
		for (String specifiedTexts : texts) {
			if (ValueUtil.isStringValid(specifiedTexts)) {
				if (sTextsStartLists == null) {
					sTextsStartLists = new ArrayList<List<Integer>>();
				}
				List<Integer> sTextsStartList = new ArrayList<Integer>();
				int sTextLength = specifiedTexts.length();
				String temp = text;
				// 首先定义为0，每查找到一个，在将startLenth相加
				int start = 0;
				int lengthFront = 0;
				// Each search runs on the rest of the text after the last match, and lengthFront
				// turns the relative index back into an absolute one. For text "abab" and search
				// "ab": the first hit is at 0 and lengthFront becomes 2. The remainder "ab" gives
				// a hit at 0, which maps to 2, and lengthFront becomes 4. The empty remainder
				// gives -1, so the list is [0, 2, 2].
				do {
					start = temp.indexOf(specifiedTexts);
					if (start != -1) {
						start = start + lengthFront;
						sTextsStartList.add(start);
						lengthFront = start + sTextLength;
						temp = text.substring(lengthFront);
					}
				} while (start != -1);
				// 最后将搜索关键字的长度放到集合尾部
				sTextsStartList.add(sTextLength);
				sTextsStartLists.add(sTextsStartList);
			}

		}
		SpannableStringBuilder styledText = new SpannableStringBuilder(text);
		// If no search string passes ValueUtil.isStringValid, setText is never called and the view
		// keeps its previous text.
		if (sTextsStartLists != null) {
			for (List<Integer> sTextsStartList : sTextsStartLists) {

				// 取出最后一个数据，其是关键字的长度
				int sTextLength = sTextsStartList
						.get(sTextsStartList.size() - 1);

				for (int i = 0; i < sTextsStartList.size() - 1; i++) {
					Integer sTextStart = sTextsStartList.get(i);
					styledText
							.setSpan(
									new ForegroundColorSpan(color),
									sTextStart,
									(sTextStart + sTextLength),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (styledText != null) {
				setText(styledText);
			}

		}

	}
}
