package com.cyvenor.hupoz.login;

import static org.junit.Assert.assertTrue;

import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(HupozTestRunner.class)
public class DriverSmokeTest {
    @Test
    public void registerThenMainPage() {
        App.setUpPhone();
        RegisterActivity page = App.register(App.newEmail(), "tester", true);
        App.follow(page, ChooseAvatarActivity.class);
        MainPageActivity main = App.start(MainPageActivity.class);
        System.out.println("MAIN:\n" + App.texts(main));
        assertTrue(App.texts(main).contains("tester"));
    }
}
