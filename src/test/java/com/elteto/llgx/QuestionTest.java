/*
 * Checks that the question list opened from the home page shows five entries. Tapping one opens
 * QuestionContent, whose WebView loads that entry's article page.
 */
package com.elteto.llgx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.elteto.llgx.ui.index.QuestionActivity;
import com.elteto.llgx.ui.index.QuestionContent;

import org.junit.Test;

public class QuestionTest extends AppTestBase {

	@Test
	public void questionListOpensArticle() {
		home().getCurrentActivity().findViewById(R.id.home_question).performClick();
		QuestionActivity questions = follow(QuestionActivity.class);
		ListView list = questions.findViewById(R.id.question_lv);
		await(() -> list.getCount() == 5);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("洗衣需要多长时间？", text(row, R.id.question_title));
		// The row at position 1 leads to article_id=2 in the loaded page address.
		list.performItemClick(row, 1, 1);
		QuestionContent content = follow(QuestionContent.class);
		assertEquals("我要查询", text(content.getWindow().getDecorView(), R.id.tv_middle));
		WebView web = content.findViewById(R.id.question_content);
		assertEquals("http://www.shop.example/mobile/index.php?act=article&op=show&article_id=2",
				shadowOf(web).getLastLoadedUrl());
	}
}
