/*
 * Builds a tab bar whose buttons swap the page shown in a content table.
 */
package ui;

import com.badlogic.gdx.utils.Array;
import assets.Assets;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TabbedPane {
  public Table tabBar = new Table();
  public Array<Table> pages = new Array<>();
  public final Table content;


  public TabbedPane(Table content) {
    this.content = content;
  }


  public void addTab(String tab, final Table page) {
    final var button = new TextButton(tab, Assets.skin);
    // The index is captured when the tab is added, matching the page's position in pages.
    final int index = pages.size;
    button.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        showTab(index);
      }
    });
    tabBar.add(button).padRight(8);
    pages.add(page);
  }


  public void showTab(int idx) {
    // content is rebuilt each time: the tab bar on a full-width row, then the chosen page filling
    // the rest.
    content.clear();
    content.add(tabBar).growX().row();
    content.add(pages.get(idx)).grow();
  }


}
