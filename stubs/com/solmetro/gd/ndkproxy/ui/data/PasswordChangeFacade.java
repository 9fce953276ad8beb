// Stand-in for the container library's PasswordChangeFacade: does the container password change for the set/change
// password screens (see GDEPasswordChanger).
package com.solmetro.gd.ndkproxy.ui.data;

public interface PasswordChangeFacade {
}
