package com.CalraDor.collab8.Pojo;

/**
 * One row of the login table: the room location (IP), the user name, the password, the login type
 * and the selected (room-coded) value of the last login.
 */
public class PojoGetLoginData {

    String location, user_Name, password;
    int login_Tpe, selected;

    public PojoGetLoginData() {

    }

    public PojoGetLoginData(String location, String user_Name, String password, int login_Tpe, int selected) {
        this.location = location;
        this.user_Name = user_Name;
        this.password = password;
        this.login_Tpe = login_Tpe;
        this.selected = selected;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUser_Name() {
        return user_Name;
    }

    public void setUser_Name(String user_Name) {
        this.user_Name = user_Name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLogin_Tpe() {
        return login_Tpe;
    }

    public void setLogin_Tpe(int login_Tpe) {
        this.login_Tpe = login_Tpe;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
